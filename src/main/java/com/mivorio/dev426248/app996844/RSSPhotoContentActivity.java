/*
 * Supplies RSSContentActivity's hooks for a photo detail screen: the flags read from the extras,
 * the pager from rss_details_main, a PageAdapter and the photo menu. Each page is a PhotoFragment
 * built from one cursor row. The wallpaper and download items act on the photo of the pager's
 * current page, found by moving the adapter's cursor to that position. The photo URL prefers
 * media_link over thumb, the reverse of the row binding. The wallpaper is set from a new thread;
 * the download goes to DownloadManager.
 */
package com.mivorio.dev426248.app996844;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Detail screen that pages through a channel's photos, one PhotoFragment per item. PHOTO_TEXT adds
 * each item's title and text; PHOTO_WALLPAPER and PHOTO_DOWNLOAD show the menu items that set the
 * shown photo as wallpaper and download it.
 */
public class RSSPhotoContentActivity extends RSSContentActivity
{
        /**
         * These three stay false unless the extras set them, and are set in onExtrasRead.
         */
        private boolean photoWallpaper;
        private boolean photoDownload;
        private boolean photoText;

        /**
         * The screen is a detail screen.
         */
        @Override
        protected boolean isDetailActivity()
        {
                return true;
        }

        /**
         * Returns true along with isToolbarEnabled, so MivorioActivity's onCreate keeps the action
         * bar and shows the up arrow.
         */
        @Override
        protected boolean isParentReachable()
        {
                return true;
        }

        @Override
        protected boolean isToolbarEnabled()
        {
                return true;
        }

        @Override
        protected final void onExtrasRead(Bundle extras)
        {
                // A missing key reads as false, leaving the feature off.
                photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
                photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
                photoText = extras.getBoolean("PHOTO_TEXT", false);
        }

        @Override
        protected final ContentPagerAdapter createPageAdapter()
        {
                // The support FragmentManager, since the pages are support Fragments.
                return new PageAdapter(this, getSupportFragmentManager());
        }

        @Override
        protected final ViewPager createPager()
        {
                // Found in the layout set by setContentView, so this works only after that layout
                // is in place.
                return findViewById(R.id.pager);
        }

        @Override
        protected void setContentView()
        {
                setContentView(R.layout.rss_details_main);
        }

        @Override
        protected final int getMenuResource()
        {
                return R.menu.rss_photo_options_menu;
        }

        @Override
        protected String getActivityTypeForAnalytics()
        {
                return "RSS Photo Content";
        }

        /**
         * No parent class names for this screen.
         */
        @Override
        public String[] getParentClassNamesArray()
        {
                return new String[0];
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
                // The result from super is kept so whether the menu shows doesn't change; the menu
                // must hold both R.id.wallpaper and R.id.download, since findItem's result is used
                // at once.
                boolean shown = super.onCreateOptionsMenu(menu);
                menu.findItem(R.id.wallpaper).setVisible(photoWallpaper);
                menu.findItem(R.id.download).setVisible(photoDownload);
                return shown;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                // Both photo items are consumed here; any other item goes to the parent class.
                switch (item.getItemId())
                {
                        case R.id.wallpaper:
                                setWallpaper(getShownPhotoUrl());
                                return true;

                        case R.id.download:
                                download(getShownPhotoUrl());
                                return true;

                        default:
                                return super.onOptionsItemSelected(item);
                }
        }

        /**
         * Prefers the full photo: with media_link "" and thumb "t.jpg" it returns "t.jpg"; with
         * both empty it returns "", which the callers treat as no photo.
         */
        static String getPhotoUrl(Cursor item)
        {
                String url = ItemBindingUtils.getString(item, "media_link");
                return url.equals("") ? ItemBindingUtils.getString(item, "thumb") : url;
        }

        /**
         * Moves the adapter's shared cursor to the pager's current index; with no cursor, or a
         * position outside it, the result is "".
         */
        private String getShownPhotoUrl()
        {
                Cursor c = pageAdapter.getCursor();
                if (c == null || !c.moveToPosition(pager.getCurrentItem()))
                {
                        return "";
                }
                return getPhotoUrl(c);
        }

        /**
         * The photo is fetched off the main thread; when it can't be, the wallpaper stays.
         */
        private void setWallpaper(final String url)
        {
                // An empty URL means there is no photo to set.
                if (url.equals(""))
                {
                        return;
                }
                // The thread keeps only the application context, not the activity, which may end
                // before the fetch does.
                final Context context = getApplicationContext();
                // A new thread for each request, separate from the photo pool the pages use.
                new Thread(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                try (InputStream in = new URL(url).openStream())
                                {
                                        // setStream reads the whole stream as the new wallpaper; a
                                        // failed fetch or decode throws IOException.
                                        WallpaperManager.getInstance(context).setStream(in);
                                }
                                catch (IOException e)
                                {
                                        // The wallpaper stays as it was.
                                }
                        }
                }).start();
        }

        private void download(String url)
        {
                if (url.equals(""))
                {
                        return;
                }
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The notification stays after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        }

        /**
         * An inner class so getItem can read photoText from the enclosing activity.
         */
        public final class PageAdapter extends ContentPagerAdapter
        {
                public PageAdapter(Context context, FragmentManager fm)
                {
                        super(context, fm);
                }

                @Override
                public final Fragment getItem(Cursor item)
                {
                        String title = ItemBindingUtils.getString(item, "title");
                        // With PHOTO_TEXT off the text is null, and the page hides its title and
                        // text.
                        return PhotoFragment.newInstance(getPhotoUrl(item), title, photoText ? getItemContent(item) : null);
                }
        }

        /**
         * One photo, and with a text also the item's title and that text.
         */
        public static class PhotoFragment extends Fragment
        {
                /**
                 * Arguments travel in a Bundle so the page survives being recreated.
                 */
                static PhotoFragment newInstance(String photoUrl, String title, String text)
                {
                        Bundle args = new Bundle();
                        args.putString("photoUrl", photoUrl);
                        args.putString("title", title);
                        args.putString("text", text);
                        PhotoFragment fragment = new PhotoFragment();
                        fragment.setArguments(args);
                        return fragment;
                }

                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                        View page = inflater.inflate(R.layout.photo_content_page, container, false);
                        Bundle args = getArguments();
                        // Uses the rows' loader, so the default square drawable shows until the
                        // photo arrives, and stays when the URL is "".
                        ItemBindingUtils.loadPhoto(page.findViewById(R.id.image), args.getString("photoUrl"),
                                R.drawable.photo_default_square_01);
                        TextView title = page.findViewById(R.id.title);
                        TextView text = page.findViewById(R.id.description);
                        String textHtml = args.getString("text");
                        // A null text means PHOTO_TEXT was off; both text views are hidden.
                        if (textHtml == null)
                        {
                                title.setVisibility(View.GONE);
                                text.setVisibility(View.GONE);
                        }
                        else
                        {
                                title.setText(args.getString("title"));
                                // The text is HTML, rendered as styled text.
                                text.setText(Html.fromHtml(textHtml));
                        }
                        return page;
                }
        }
}
