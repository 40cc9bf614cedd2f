/*
 * Hosts a WebView that loads a URL given by the caller. Links stay inside the view only when their
 * host is the checked domain or they contain an optional exception string; all other links go to
 * an external viewer. Page upload requests open an image picker, and the WebView's callback is
 * held in a field until onActivityResult answers it with the chosen image or null. setUrl marks
 * the history for clearing once the new page finishes, so Back, which walks the WebView's own
 * history, cannot return to pages from the previous URL.
 */
package com.zentatro.eventowlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentatro.eventowlapp.R;

import java.util.Locale;

public class WebViewFragment extends GenericNavigationFragment {

    /**
     * Bundle keys used to restore the URL, title and override exception after recreation.
     */
    private static final String URL_KEY = "url_key";
    private static final String TITLE_ARG_KEY = "title_arg_key";
    private static final String URL_OVERRIDE_EXCEPTION_ARG_KEY = "url_override_arg_key";

    /**
     * These codes tell onActivityResult which pending callback field to answer.
     */
    public static final int REQUEST_CODE = 1;
    public static final int LEGACY_REQUEST_CODE = 2;

    private String url, title, urlOverrideException;
    private WebView webView;
    /**
     * Set by setUrl and reset after the next page finishes, so each setUrl clears the history only
     * once.
     */
    private boolean shouldClearHistory;
    /**
     * Pending upload callbacks, held from the chooser request until onActivityResult answers them.
     */
    private ValueCallback<Uri[]> filePathCB;
    private ValueCallback<Uri> legacyFilePathCB;

    /**
     * Returns true only when the WebView had an earlier page to go back to; otherwise Back is left
     * to the host.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }


    private class CustomChromeClient extends WebChromeClient {
        // Legacy file chooser callback
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Clean up the previous one
            if (legacyFilePathCB != null) {
                // Answering the old callback with null ends that request before the new callback
                // replaces it.
                legacyFilePathCB.onReceiveValue(null);
            }
            legacyFilePathCB = uploadMsg;

            // CATEGORY_OPENABLE limits the results to content that can be opened as a stream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Set the filter to images
            intent.setType("image/*");

            // Produce a chooser dialog
            WebViewFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), WebViewFragment.LEGACY_REQUEST_CODE);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Clean up the previous one
            if (filePathCB != null) {
                filePathCB.onReceiveValue(null);
            }
            filePathCB = filePathCallback;

            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Set the filter to images
            galleryIntent.setType("image/*");

            // Produce a chooser dialog
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");

            // The selected image is delivered to onActivityResult of this fragment
            WebViewFragment.this.startActivityForResult(chooserIntent, WebViewFragment.REQUEST_CODE);

            // Returning true tells the WebView that the request was taken and filePathCallback
            // will be answered later.
            return true;
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clear the navigation history after a new URL has been loaded
            if (shouldClearHistory) {
                view.clearHistory();
                shouldClearHistory = false;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // The test reads as (checked host AND no "upload" in any case) OR contains
            // urlOverrideException. So an upload URL on the checked host still stays in the
            // WebView if it contains the exception string.
            boolean result = false;

            // Return false for URLs on the eventowl.net domain (except uploads) or matching the override exception
            if ((isEventOwlUrl(request.getUrl())) && (!request.getUrl().toString().toLowerCase().contains("upload"))
                    || ((urlOverrideException != null) && (request.getUrl().toString().contains(urlOverrideException)))) {
                // False lets the WebView load the URL itself.
                result = false;
            } else {
                // Open all other URL in an external webbrowser
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                startActivity(intent);
                // True stops the WebView from loading the URL, because the external app has been
                // asked to open it.
                result = true;
            }
            return result;

        }

        /**
         * In this String variant, URLs on the checked host stay in the WebView whether or not they
         * contain "upload". The exception match here is case-sensitive.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result = false;

            // Return false for URLs on the eventowl.net domain or matching the override exception
            if ((isEventOwlUrl(Uri.parse(url))) || ((urlOverrideException != null) && (url.contains(urlOverrideException)))) {
                result = false;
            } else {
                // Open all other URL in an external webbrowser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                result = true;
            }
            return result;
        }
    }

    /**
     * Accepts the bare domain or any subdomain, ignoring case. A URL with no host, or a host that
     * ends with the domain text without a dot before it, returns false.
     */
    private static boolean isEventOwlUrl(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing the same on every device locale, for example Turkish with
        // its dotless i.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("eventowl.net") || host.endsWith(".eventowl.net");
    }

    public WebViewFragment() { }

    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are restored only when saved state exists; otherwise they keep whatever the
        // setters assigned.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_KEY);
            title = savedInstanceState.getString(TITLE_ARG_KEY);
            urlOverrideException = savedInstanceState.getString(URL_OVERRIDE_EXCEPTION_ARG_KEY);
        }
        // Reset on every creation, so a setUrl made before onCreate does not clear the history
        // after the first load.
        shouldClearHistory = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL_KEY, url);
        outState.putString(TITLE_ARG_KEY, title);
        outState.putString(URL_OVERRIDE_EXCEPTION_ARG_KEY, urlOverrideException);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Setup the WebView UI
        webView = root.findViewById(R.id.web_view);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);

        // Covers a URL given before the view existed or restored from saved state. Once webView is
        // set, setUrl loads pages itself.
        if (url != null) {
            webView.loadUrl(url);
        }

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title is set through the host's action bar, which requires the host to be an
        // AppCompatActivity.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each callback field is cleared after it is answered, so a later result cannot answer the
        // same callback again.
        if (requestCode == REQUEST_CODE) {
            // Results other than RESULT_OK answer the callback with null, so WebView can open
            // another chooser.
            if (filePathCB != null) {
                filePathCB.onReceiveValue((resultCode == Activity.RESULT_OK) ? new Uri[]{Uri.parse(data.getDataString())} : null);
                filePathCB = null;
            }
        } else if (requestCode == LEGACY_REQUEST_CODE) {
            if (legacyFilePathCB != null) {
                legacyFilePathCB.onReceiveValue((resultCode == Activity.RESULT_OK) ? Uri.parse(data.getDataString()) : null);
                legacyFilePathCB = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before onCreateView the URL is only stored; once webView is set it loads at once. In both
     * cases the history is marked for clearing.
     */
    public void setUrl(String url) {
        this.url = url;
        shouldClearHistory = true;
        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    /**
     * The action bar updates at once only while the fragment is resumed; otherwise the title is
     * stored for onActivityCreated to apply.
     */
    public void setTitle(String title) {
        this.title = title;
        if (isResumed()) {
            ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(title);
        }
    }

    public String getUrlOverrideException() {
        return urlOverrideException;
    }

    /**
     * Takes effect on the next link check, because both shouldOverrideUrlLoading variants read the
     * field on every call.
     */
    public void setUrlOverrideException(String urlOverrideException) {
        this.urlOverrideException = urlOverrideException;
    }
}
