/*
 * Connects a pair of WebViews, owned by AppWebViewManager, to that manager: one active slot, and a
 * preload slot at index 1 − active. When the active page finishes loading, a grace runnable is
 * posted on the manager's main handler and replaces any earlier one, so the page-ready work runs
 * after a delay. A finish for a URL other than the manager's loaded URL is dropped. Main-frame
 * load errors show the slot's error view and report active-slot failures to the manager. GET
 * requests for cached http(s) URLs are answered from the manager's storage files, and a task is
 * launched on the IO dispatcher alongside.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class AppWebViewClient extends WebViewClient {
   final AppWebViewManager manager;

   public AppWebViewClient(AppWebViewManager manager) {
      super();
      this.manager = manager;
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Loads of about:blank never schedule ready or preload handling.
      if (!url.equals("about:blank")) {
         // Only the active slot drives the page-ready path, and only while a ready callback is
         // set; the else-branch handles the other slot.
         if (view == AppWebViewManager.getViews(this.manager)[AppWebViewManager.getActiveIdx(this.manager)]) {
            if (AppWebViewManager.getOnPageReadyCallback(this.manager) != null) {
               // The _t cache-buster is cut from both URLs before they are compared, e.g.
               // "x/page?a=1&_t=9" becomes "x/page?a=1" and "x/page?_t=9" becomes "x/page".
               String finished = StringsKt.substringBefore(url, "?_t=", url);
               finished = StringsKt.substringBefore(finished, "&_t=", finished);
               String current = this.manager.loadedUrl();
               // A null loaded URL becomes empty, and the stale check below is then skipped.
               if (current == null) {
                  current = "";
               }

               current = StringsKt.substringBefore(current, "?_t=", current);
               current = StringsKt.substringBefore(current, "&_t=", current);
               // A non-empty current URL that differs means this finish belongs to an earlier
               // navigation, so no grace task is armed.
               if (current.length() > 0 && !finished.equals(current)) {
                  Log.d("AppWebViewManager", "Ignoring stale onPageFinished for " + finished + " (current: " + current + ")");
                  return;
               }

               // The page finished, so the pending fallback timer is cancelled and its field
               // cleared before the grace timer is armed.
               Runnable fallback = AppWebViewManager.getPageReadyFallbackRunnable(this.manager);
               if (fallback != null) {
                  AppWebViewManager.getMainHandler(this.manager).removeCallbacks(fallback);
               }

               AppWebViewManager.clearPageReadyFallbackRunnable(this.manager);

               // Cancelling the earlier grace task means a second finish restarts the delay
               // instead of leaving the first one pending.
               Runnable previousGrace = AppWebViewManager.getGraceRunnable(this.manager);
               if (previousGrace != null) {
                  AppWebViewManager.getMainHandler(this.manager).removeCallbacks(previousGrace);
               }

               AppWebViewManager.setGraceRunnable(this.manager, new DispatchTask(this.manager, view, (byte) 4));
               // The task is stored before it is posted, so a later finish or another caller can
               // cancel it through the same field.
               AppWebViewManager.getMainHandler(this.manager).postDelayed(AppWebViewManager.getGraceRunnable(this.manager), AppWebViewManager.getCurrentGraceMs(this.manager));
               return;
            }
         } else if (view == AppWebViewManager.getViews(this.manager)[1 - AppWebViewManager.getActiveIdx(this.manager)] && AppWebViewManager.getPreloadedUrl(this.manager) != null) {
            Runnable previousPreloadGrace = AppWebViewManager.getPreloadGraceRunnable(this.manager);
            if (previousPreloadGrace != null) {
               AppWebViewManager.getMainHandler(this.manager).removeCallbacks(previousPreloadGrace);
            }

            String preloadedUrl = AppWebViewManager.getPreloadedUrl(this.manager);
            // The preload's grace comes from its URL; an empty string is used if that URL became
            // null between the two reads.
            long grace = AppWebViewManager.graceMsFor(preloadedUrl != null ? preloadedUrl : "");
            AppWebViewManager.setPreloadGraceRunnable(this.manager, new ManagerRunnable(this.manager, (byte) 2));
            AppWebViewManager.getMainHandler(this.manager).postDelayed(AppWebViewManager.getPreloadGraceRunnable(this.manager), grace);
         }
      }

   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Runs on every page start, so each navigation in either slot reinstalls the overrides; the
      // result callback is null because nothing is read back.
      super.onPageStarted(view, url, favicon);
      // Disables camera/microphone/screen capture APIs in the loaded page.
      view.evaluateJavascript("(function(){\n  try {\n    var noDevices = function(){ return Promise.resolve([]); };\n    var deny = function(){ return Promise.reject(new DOMException('disabled','NotAllowedError')); };\n    if (navigator.mediaDevices) {\n      navigator.mediaDevices.enumerateDevices = noDevices;\n      navigator.mediaDevices.getUserMedia = deny;\n      navigator.mediaDevices.getDisplayMedia = deny;\n    }\n    if (navigator.getUserMedia) navigator.getUserMedia = function(c,s,e){ if(e) e(new Error('disabled')); };\n  } catch(_){}\n})();",
              null);
   }

   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      // Subresource failures are ignored; only a main-frame failure shows an error view.
      if (request.isForMainFrame()) {
         // Any view that is not in slot 0 is treated as slot 1.
         int index = view == AppWebViewManager.getViews(this.manager)[0] ? 0 : 1;
         View errorView = AppWebViewManager.getErrorViews(this.manager)[index];
         if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
         }

         // Only an active-slot failure is reported to the manager; a failed preload only shows its
         // error view.
         if (view == AppWebViewManager.getViews(this.manager)[AppWebViewManager.getActiveIdx(this.manager)]) {
            AppWebViewManager.handleActiveLoadFailure(this.manager);
         }

         CharSequence description = error.getDescription();
         Uri uri = request.getUrl();
         Log.w("AppWebViewManager", "App page load failed: " + description + " for " + uri);
      }
   }

   /**
    * Serves cached GET requests from disk. Main-frame navigations use the cache
    * only for app and template URLs; everything else goes to the network.
    */
   @Override
   public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
      // Non-GET requests, null URLs and non-http(s) schemes return null, so the WebView loads them
      // itself.
      if (!Intrinsics.areEqual(request.getMethod(), "GET")) {
         return null;
      } else {
         Uri uri = request.getUrl();
         if (uri == null) {
            return null;
         } else {
            String url = uri.toString();
            if (url == null) {
               return null;
            } else if (!StringsKt.startsWith(url, "http://", false) && !StringsKt.startsWith(url, "https://", false)) {
               return null;
            } else {
               // Main-frame navigations use the cache only when the URL contains the apps path or
               // "/render/template/", matched case-insensitively.
               if (request.isForMainFrame()) {
                  boolean isPreloadTarget = StringsKt.contains(url, "cdn.content-host.example/apps/", true) || StringsKt.contains(url, "/render/template/", true);
                  if (!isPreloadTarget) {
                     Log.v("AppWebViewManager", "Main-frame nav: skipping cache, network only: " + url);
                     return null;
                  }
               }

               // On a miss the request goes to the network; the file is looked up only after
               // isCached reports a hit.
               if (!AppWebViewManager.getStorageManager(this.manager).isCached(url)) {
                  Log.v("AppWebViewManager", "Cache miss → network: " + url);
                  return null;
               } else {
                  final File file = AppWebViewManager.getStorageManager(this.manager).getCachedFile(url);
                  // A cached entry whose file is missing or unreadable also falls back to the
                  // network.
                  if (file.exists() && file.canRead()) {
                     try {
                        String mimeType = AppWebViewManager.resolveMimeType(url);
                        Log.d("AppWebViewManager", "Cache hit → serving from disk: " + url + " (mime=" + mimeType + ", " + file.length() + " bytes)");
                        // The task's work runs concurrently with the stream served below, because
                        // the launch is not awaited.
                        CachedFileTask task = new CachedFileTask(this.manager, file, null);

                        // Starts the task on the IO dispatcher without waiting for it.
                        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, task);

                        String encoding;
                        // MIME types containing html, javascript or json get UTF-8; others, such
                        // as image/png, get a null encoding.
                        if (!StringsKt.contains(mimeType, "html", false) && !StringsKt.contains(mimeType, "javascript", false) && !StringsKt.contains(mimeType, "json", false)) {
                           encoding = null;
                        } else {
                           encoding = "UTF-8";
                        }

                        // If opening the file throws, the catch returns null and the request goes
                        // to the network.
                        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, new FileInputStream(file));
                        // Responses served from disk allow any origin and may be cached for an
                        // hour.
                        response.setResponseHeaders(MapsKt.mapOf(new Pair<>("Access-Control-Allow-Origin", "*"),
                                new Pair<>("Cache-Control", "public, max-age=3600")));
                        return response;
                     } catch (Exception e) {
                        Log.w("AppWebViewManager", "shouldInterceptRequest: failed to serve " + file.getAbsolutePath() + " for " + url, e);
                        return null;
                     }
                  } else {
                     return null;
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(
           WebView view,
           WebResourceRequest request
   ) {
      // Only logs the request; returning false lets the WebView carry out every navigation itself.
      Uri uri = request.getUrl();

      boolean isMainFrame = request.isForMainFrame();
      boolean isRedirect = request.isRedirect();
      boolean hasGesture = request.hasGesture();

      Log.i(
              "AppWebViewManager",
              "WebView nav request: " +
                      uri +
                      " (mainFrame=" + isMainFrame +
                      ", redirect=" + isRedirect +
                      ", hasGesture=" + hasGesture + ")"
      );

      return false;
   }
}
