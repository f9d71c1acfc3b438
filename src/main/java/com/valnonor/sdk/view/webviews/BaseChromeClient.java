/*
 * Chrome client whose onDestory only clears its context reference.
 */
package com.valnonor.sdk.view.webviews;

import android.content.Context;
import android.webkit.WebChromeClient;

public class BaseChromeClient extends WebChromeClient {
    Context context;
    public void onDestory() {
        context=null;
    }
}
