/*
 * Builds a mail intent. from makes an instance, to and body replace fields that start as "", and
 * start fires ACTION_SENDTO with a mailto: URI and the same address in EXTRA_EMAIL.
 */
package com.galvanex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Description: Starts a mail to one address, e.g. EmailUtil.from(ctx).to(mail).body(text).start()
 */
public class EmailUtil {
    private final Context context;
    private String address = "";
    private String body = "";

    private EmailUtil(Context context) {
        this.context = context;
    }

    public static EmailUtil from(Context context) {
        return new EmailUtil(context);
    }

    public EmailUtil to(String address) {
        this.address = address;
        return this;
    }

    public EmailUtil body(String body) {
        this.body = body;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Started on the given context with no try; with no app for SENDTO, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
}
