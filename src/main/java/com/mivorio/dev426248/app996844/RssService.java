/*
 * Downloads one feed per intent on the IntentService worker thread and stores its items through a
 * FeedUpdateSession. For each intent with extras it broadcasts FEED_STARTING, saves today's date
 * for the channel in preferences, fetches the URL and unwraps gzip, then either peeks at the first
 * 1024 bytes to choose RDF, RSS and Atom handlers or, on the simple path, uses RSS handlers only.
 * It then ends the session, may delete the channel's items last updated before today, and
 * broadcasts FEED_PROCESSED when the static running count is back at zero. Failures become toasts
 * posted through a Handler made in onCreate, and the static activeParser lets onDestroy stop a
 * parse still running.
 */
package com.mivorio.dev426248.app996844;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.feeds.xml.FeedParser;
import com.feeds.xml.XmlParseException;
import com.feeds.xml.handlers.ElementHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
  /**
   * Static so onDestroy can reach the parser set in onHandleIntent; cleared at the end of each
   * handled intent.
   */
  private static FeedParser<FeedUpdateSession> activeParser;
  /**
   * Raised at the start and lowered at the end of each handled intent; FEED_PROCESSED is sent only
   * when it returns to zero.
   */
  private static int activeFeedCount;
  /**
   * Stays -1 until an intent with extras sets it; Bundle.getLong gives 0 when CHANNEL_ID is
   * absent.
   */
  private long channelId = -1L;
  private String feedUrl = "";
  private WeakReference<Handler> handlerRef = null;
  // Holds the toast Handler, which handlerRef alone would let be collected.
  private Handler toastHandler = null;
  private FeedUpdateSession channelUpdater = null;
  private FeedParsers feedParsers = new FeedParsers();

  public RssService()
  {
    super("RssService");
  }

  private void showToast(String message)
  {
    // Posts to the Handler created in onCreate, so the Toast is built on that thread and not on
    // the worker thread running onHandleIntent; the message is dropped if the reference is empty.
    if (this.handlerRef != null)
    {
      Handler theHandler = this.handlerRef.get();
      if (theHandler != null)
        theHandler.post(new ToastTask(message));
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.toastHandler = new Handler();
    this.handlerRef = new WeakReference<>(this.toastHandler);
  }

  @Override
  public void onDestroy()
  {
    if (activeParser != null)
    {
      // Clears the running flag on a parser still in use, then drops the static reference.
      activeParser.running = false;
      activeParser = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // An intent with no extras does nothing: no broadcast, no count change, no fetch.
    Bundle extras = intent.getExtras();
    this.feedUrl = "";
    if (extras != null)
    {
      this.channelId = extras.getLong("CHANNEL_ID");
      // Null when the URL extra is missing; the Pinterest test below checks for that.
      this.feedUrl = extras.getString("URL");
      boolean enableMediaSupport = extras.getBoolean("MEDIA_SUPPORT");
      // When true, the simple path below is taken: RSS handlers only, no redirects, media support
      // forced on.
      boolean enableSimpleParsing = extras.getBoolean("FLICKR_ACTIVITY", false);

      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev426248.app996844.intent.action.FEED_STARTING");
      broadcastIntent.addCategory("android.intent.category.DEFAULT");
      broadcastIntent.putExtra("URL", this.feedUrl);
      broadcastIntent.putExtra("STARTING", true);
      sendBroadcast(broadcastIntent);

      activeFeedCount++;
      // Serves both as the refresh date stored below and as the cutoff for deleting stale items
      // after the parse.
      String todayDateString = FeedDates.currentDate();
      String channelIdStr = String.valueOf(this.channelId);
      // Set once a whole document is parsed; only then can the run tell which items are stale.
      boolean feedRead = false;
      SharedPreferences sp = getSharedPreferences("com.mivorio.dev426248.app996844.RssRefreshDates", MODE_PRIVATE);
      if (sp != null)
      {
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null)
        {
          // Keyed by the channel id as a string, e.g. channel 42 is stored under "42"; commit
          // writes synchronously, which is fine on this worker thread.
          editor.putString(channelIdStr, todayDateString);
          editor.commit();
        }
      }
      if (!enableSimpleParsing)
      {
        ContentResolver resolver = getContentResolver();
        // False for a null or empty URL; the result is handed to FeedUpdateSession.
        boolean isPinterest = (this.feedUrl != null) && (!this.feedUrl.equals("")) && (this.feedUrl.contains("www.pinterest.com"));
        this.channelUpdater = new FeedUpdateSession(resolver, this.channelId, enableMediaSupport, isPinterest);
        // Paired with the finish call that follows both branches.
        this.channelUpdater.begin();
        System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev426248.app996844)");
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        try
        {
          HttpGet get = new HttpGet(this.feedUrl);
          // Read timeout of 10000 ms; no connection timeout is set here.
          params.setParameter("http.socket.timeout", Integer.valueOf(10000));
          params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev426248.app996844)");
          // This path follows redirects; the simple path does not.
          HttpClientParams.setRedirecting(params, true);
          HttpResponse response = httpClient.execute(get);
          InputStream stream = response.getEntity().getContent();
          Header contentEncoding = response.getFirstHeader("Content-Encoding");
          // Only a gzip Content-Encoding is unwrapped; any other encoding reaches the parser as it
          // is.
          if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip")))
            stream = new GZIPInputStream(stream);
          PushbackInputStream in = null;
          try
          {
            in = new PushbackInputStream(new SkippingInputStream(stream), 1024);
            // peek at the start of the document to choose the feed formats
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // One read may fill less than the buffer; the whole buffer is decoded with the
            // platform charset, and the markers are searched in that text.
            String bufStr = new String(buffer);
            boolean isRdf = bufStr.contains("<rdf:RDF");
            boolean isAtom = bufStr.contains("<feed");
            boolean isRss = bufStr.contains("<rss");
            // Pushes the peeked bytes back so the parser starts at the document's first byte; when
            // read returns -1 nothing is unread.
            if (read > 0)
              in.unread(buffer, 0, read);
            // If no marker shows up in the peeked bytes, both RSS and Atom handlers are installed
            // so either form can be read.
            if ((!isRdf) && (!isAtom) && (!isRss))
            {
              isRss = true;
              isAtom = true;
            }
            // Several formats can be active at once, e.g. text containing both "<rss" and "<feed"
            // gets both handler sets, added in RDF, RSS, Atom order.
            ArrayList<ElementHandler> handlers = new ArrayList<>();
            if (isRdf)
            {
              this.feedParsers.addHandlers(handlers, new FeedParsers.RdfChannelFormat(), enableMediaSupport, true);
              this.feedParsers.addHandlers(handlers, new FeedParsers.RdfItemFormat(), enableMediaSupport, true);
            }
            if (isRss)
              this.feedParsers.addHandlers(handlers, new FeedParsers.RssFormat(enableMediaSupport), enableMediaSupport, true);
            if (isAtom)
              this.feedParsers.addHandlers(handlers, new FeedParsers.AtomFormat(), enableMediaSupport, true);
            ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
            (activeParser = new FeedParser<>(handlerArray)).parse(in, this.channelUpdater);
            // Reached only when parse returns without throwing.
            feedRead = true;
          }
          catch (XmlParseException parserException)
          {
            showToast(getString(R.string.error_parsing_xml));
          }
          catch (Exception e)
          {
            showToast(getString(R.string.error_reading_feed));
          }
          finally
          {
            if (in != null)
              in.close();
            // The raw stream is closed directly as well, which also covers the case where in was
            // never created.
            stream.close();
          }
        }
        catch (UnknownHostException e)
        {
          // Caught before IOException, its superclass, so an unresolved host gets its own message.
          showToast(getString(R.string.unable_to_resolve_host));
        }
        catch (IOException e)
        {
          // Shows the exception's own message text.
          showToast(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
          showToast(e.getMessage());
        }
        catch (IllegalStateException e)
        {
          showToast(getString(R.string.invalid_url_unable_to_process_data));
        }
        // Runs after every caught outcome, releasing the client's connections.
        httpClient.getConnectionManager().shutdown();
      }
      else
      {
        ContentResolver resolver = getContentResolver();
        // Media support is forced on and the Pinterest flag off on this path.
        this.channelUpdater = new FeedUpdateSession(resolver, this.channelId, true, false);
        this.channelUpdater.begin();
        // A different user agent property; unlike the main path, no http.useragent parameter is
        // set on the client.
        System.setProperty("httpclient.useragent", "com.mivorio.dev426248.app996844");
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        try
        {
          HttpGet get = new HttpGet(this.feedUrl);
          params.setParameter("http.socket.timeout", Integer.valueOf(10000));
          // Redirects are not followed, so a redirect response is handed to the parser as it is.
          HttpClientParams.setRedirecting(params, false);
          HttpResponse response = httpClient.execute(get);
          InputStream stream = response.getEntity().getContent();
          Header contentEncoding = response.getFirstHeader("Content-Encoding");
          if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip")))
            stream = new GZIPInputStream(stream);
          PushbackInputStream in = null;
          try
          {
            in = new PushbackInputStream(stream, 1024);
            ArrayList<ElementHandler> handlers = new ArrayList<>();
            this.feedParsers.addHandlers(handlers, new FeedParsers.RssFormat(true), true, false);
            ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
            (activeParser = new FeedParser<>(handlerArray)).parse(in, this.channelUpdater);
            feedRead = true;
          }
          catch (XmlParseException parserException)
          {
            showToast(getString(R.string.error_parsing_xml));
          }
          catch (Exception e)
          {
            showToast(getString(R.string.error_reading_feed));
          }
          finally
          {
            if (in != null)
              in.close();
            stream.close();
          }
        }
        catch (UnknownHostException e)
        {
          showToast(getString(R.string.unable_to_resolve_host));
        }
        catch (IOException e)
        {
          showToast(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
          showToast(e.getMessage());
        }
        catch (IllegalStateException e)
        {
          showToast(getString(R.string.invalid_url_unable_to_process_data));
        }
        httpClient.getConnectionManager().shutdown();
      }
      // Reached after either branch. Failures caught above still end the session and lower the
      // count, but delete nothing.
      this.channelUpdater.finish();
      activeFeedCount--;
      // Deletion needs both a completely parsed feed and the opt-in extra; e.g. channel 42 deletes
      // its rows whose last_update is before today's date string.
      if (feedRead && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false))
      {
        ContentResolver resolver = getContentResolver();
        String[] selectionArgs = { String.valueOf(this.channelId), todayDateString };
        resolver.delete(FeedContract.ItemContract.CONTENT_URI, "channel_id= ? AND last_update < ?", selectionArgs);
      }
      // Completion is announced only when no other run is counted as active, and it carries this
      // run's URL.
      if (activeFeedCount == 0)
      {
        Intent doneProcessingIntent = new Intent();
        doneProcessingIntent.setAction("com.mivorio.dev426248.app996844.intent.action.FEED_PROCESSED");
        doneProcessingIntent.addCategory("android.intent.category.DEFAULT");
        doneProcessingIntent.putExtra("URL", this.feedUrl);
        doneProcessingIntent.putExtra("STARTING", false);
        sendBroadcast(doneProcessingIntent);
      }
      // Cleared so a later onDestroy does not touch a finished parser.
      activeParser = null;
    }
  }

  /**
   * Runnable that showToast posts; it runs on the Handler's thread and uses the service as the
   * Toast's Context.
   */
  final class ToastTask
  implements Runnable
  {
    String message;
    public ToastTask(String message)
    {
      this.message = message;
    }

    @Override
    public final void run()
    {
      Toast.makeText(RssService.this, this.message, Toast.LENGTH_SHORT).show();
    }
  }

  // skip() that keeps going until the requested count is reached or the stream ends
  static final class SkippingInputStream extends FilterInputStream
  {
    public SkippingInputStream(InputStream in)
    {
      super(in);
    }

    @Override
    public final long skip(long total)
      throws IOException
    {
      // When the wrapped skip returns 0, one read() decides: -1 ends the loop and a byte read
      // counts as one skipped. Example: skip(10) with wrapped skips of 4, then 0 followed by a
      // byte, then 5 returns 10.
      long cur = 0L;
      while (cur < total)
      {
        long newCur = this.in.skip(total - cur);
        if (newCur == 0L)
        {
          if (read() < 0)
            break;
          newCur = 1L;
        }
        cur += newCur;
      }
      return cur;
    }
  }
}
