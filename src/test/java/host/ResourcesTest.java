/*
 * For each nested type of two R classes, every field whose name is found under that type in the
 * app's resources must carry the same id, and every such layout must inflate; the total found must
 * be twice 105.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The shipped resources keep the ids that both committed R.java files give them, and every layout
 * inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void shippedResourcesKeepTheirIdsAndLayoutsInflate() throws Exception {
        Resources res = activity.getResources();
        int shipped = 0;
        for (String rClass : new String[]{"com.galvanex.hoachi2.R", "com.fentalix.hoachi2.R"}) {
            for (Class<?> type : Class.forName(rClass).getClasses()) {
                for (Field field : type.getFields()) {
                    int id = res.getIdentifier(field.getName(), type.getSimpleName(), activity.getPackageName());
                    // getIdentifier returns 0 for a name the resources lack, so such fields are
                    // skipped and not counted.
                    if (id != 0) {
                        shipped++;
                        // The message names the R field whose value differs from the resource id.
                        assertEquals(rClass + "." + type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
                        if (type.getSimpleName().equals("layout")) {
                            assertNotNull(field.getName(), LayoutInflater.from(activity).inflate(id, null));
                        }
                    }
                }
            }
        }
        // The 105 resources the project ships, found through both files.
        assertEquals(2 * 105, shipped);
    }
}
