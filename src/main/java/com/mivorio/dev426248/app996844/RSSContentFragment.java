/*
 * Shows one item's page in a pager of fragments. newInstance packs the values into the arguments
 * Bundle, and onCreateView reads them back. It puts the subtitle in the date view and fills the
 * WebView either by loading the link or by rendering the content. onCreate joins the fragment to
 * the options menu so the refresh item reaches onOptionsItemSelected, which reloads the WebView
 * kept from onCreateView.
 */
package com.mivorio.dev426248.app996844;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One item's page: its title, subtitle and content as HTML, or, with openLinkInApp and a link, the
 * linked page, which the menu's refresh reloads.
 */
public class RSSContentFragment extends Fragment
{
        private WebView webView;

        /**
         * Values travel in the arguments Bundle, which survives the fragment being recreated
         * through its no-argument constructor.
         */
        public static RSSContentFragment newInstance(String title, String url, String content, String subtitle, boolean openLinkInApp)
        {
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("url", url);
                args.putString("content", content);
                args.putString("subtitle", subtitle);
                args.putBoolean("openLinkInApp", openLinkInApp);
                RSSContentFragment fragment = new RSSContentFragment();
                fragment.setArguments(args);
                return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                // Without this the fragment takes no part in the options menu and refresh never
                // reaches it.
                setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                View page = inflater.inflate(R.layout.rss_content_page, container, false);
                Bundle args = getArguments();
                ((TextView) page.findViewById(R.id.title)).setText(args.getString("title"));
                ((TextView) page.findViewById(R.id.date)).setText(args.getString("subtitle"));
                webView = page.findViewById(R.id.content);
                String url = args.getString("url");
                // A null or empty link falls back to rendering the content even when openLinkInApp
                // is set.
                if (args.getBoolean("openLinkInApp") && url != null && !url.equals(""))
                {
                        // Links followed on the page stay in the app.
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(url);
                }
                else
                {
                        // The link serves as base URL, so relative links and images in the content
                        // resolve against it; it may be null here.
                        webView.loadDataWithBaseURL(url, args.getString("content"), "text/html", "utf-8", null);
                }
                return page;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                // Only the page on screen reloads.
                if (item.getItemId() == R.id.refresh && getUserVisibleHint())
                {
                        // Repeats whichever load onCreateView started, the linked page or the
                        // content.
                        webView.reload();
                        return true;
                }
                // Other items go to the default handling, which returns false so the activity can
                // handle them.
                return super.onOptionsItemSelected(item);
        }
}
