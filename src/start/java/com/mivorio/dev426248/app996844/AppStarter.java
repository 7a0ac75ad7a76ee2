/*
 * Lists the launcher activities that PackageManager resolves for this package and picks one.
 * Robolectric builds the chosen activity through to a visible state. Each service intent the
 * screen started is then run on the current thread. Repeated main-looper idles let results posted
 * by background threads reach the views. Last, it prints the action bar title, the rows' text and
 * photo tags, the menu items and the latest toast.
 */
package com.mivorio.dev426248.app996844;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example, not a test: it asserts nothing and the test run leaves it out. It starts
 * the app under Robolectric as the Android launcher does, runs the RssService intents that the
 * screen sends, as Android would, and prints what the screen then shows. -Dlaunch picks the
 * launcher entry, by index or class name; the first by default.
 */
@RunWith(AppTestRunner.class)
public class AppStarter
{
        @Test
        public void start() throws Exception
        {
                Application app = RuntimeEnvironment.getApplication();
                // setPackage limits the query to this app's own activities.
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
                String launch = System.getProperty("launch", "0");
                // With no match, the first entry is used; an app with no launcher entry fails
                // here.
                ResolveInfo entry = entries.get(0);
                System.out.println("Launcher entries:");
                for (int i = 0; i < entries.size(); i++)
                {
                        ResolveInfo e = entries.get(i);
                        System.out.println("  " + i + ": " + e.activityInfo.name + " \"" + e.loadLabel(app.getPackageManager()) + "\"");
                        // Matches by index or by class-name suffix: launch "1" picks entry 1, and
                        // "MainActivity" picks a name ending in ".MainActivity". A later match
                        // overrides an earlier one.
                        if (launch.equals(String.valueOf(i)) || e.activityInfo.name.endsWith("." + launch))
                        {
                                entry = e;
                        }
                }
                // An explicit intent for the chosen class, with the new-task flag a launcher uses.
                Intent intent = new Intent(main).setClassName(app, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
                // setup() takes the activity through create, start, resume and visible, so the
                // screen has started its services before the loop below.
                Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
                System.out.println("Started " + entry.activityInfo.name);

                Intent service;
                // Each call removes one queued intent, so services started while one runs are
                // drained too.
                while ((service = shadowOf(app).getNextStartedService()) != null)
                {
                        System.out.println("RssService fetches " + service.getStringExtra("URL"));
                        RssService rss = Robolectric.buildService(RssService.class, service).create().get();
                        // Called directly, so the fetch runs synchronously on this thread before
                        // onDestroy.
                        rss.onHandleIntent(service);
                        rss.onDestroy();
                }
                // Loaders and photos finish on background threads.
                for (int i = 0; i < 100; i++)
                {
                        // 100 rounds of 20 ms give the background work about two seconds, and each
                        // idle runs the tasks it posted to the main looper, such as the bitmaps
                        // from loadPhoto.
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(20);
                }

                System.out.println("Title: " + screen.getActionBar().getTitle());
                RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
                // The adapter's item count against the rows laid out; only laid-out rows are
                // described.
                System.out.println("Rows: " + list.getAdapter().getItemCount() + " items, " + list.getChildCount() + " on screen");
                for (int i = 0; i < list.getChildCount(); i++)
                {
                        StringBuilder row = new StringBuilder();
                        describe(list.getChildAt(i), row);
                        // trim drops the trailing separator space.
                        System.out.println("  " + row.toString().trim());
                }
                // The menu may be null if none was created; the loop guards for it.
                Menu menu = shadowOf(screen).getOptionsMenu();
                System.out.println("Menu items:");
                for (int i = 0; menu != null && i < menu.size(); i++)
                {
                        MenuItem item = menu.getItem(i);
                        // An expanded action view is reported as in progress.
                        System.out.println("  " + item.getTitle() + (item.isActionViewExpanded() ? " (in progress)" : ""));
                }
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        /**
         * Walks the row depth-first: an ImageView adds its tag, the URL loadPhoto set; a TextView
         * adds its text and a separator; a ViewGroup recurses into its children.
         */
        private static void describe(View view, StringBuilder row)
        {
                if (view instanceof ImageView)
                {
                        row.append("[photo ").append(view.getTag()).append("] ");
                }
                else if (view instanceof TextView)
                {
                        row.append(((TextView) view).getText()).append(" | ");
                }
                else if (view instanceof ViewGroup)
                {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                        {
                                describe(((ViewGroup) view).getChildAt(i), row);
                        }
                }
        }
}
