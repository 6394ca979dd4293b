/*
 * Renders one about page from an HTML asset in a WebView. The adapter's arguments supply the
 * runtime data and the file name. The page's stylesheet reference is swapped for the theme's CSS
 * asset, and on the about page a dark theme swaps in a _w variant image. Link taps are routed by
 * scheme: web, mail and PDF links go through WebManager, and everything else stays in the WebView.
 */
package ch.melravik.android.waypointng.activities.about;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.web.WebManager;
import ch.melravik.android.waypointng.lib.AssetManager;
import ch.melravik.android.waypointng.lib.ThemeManager;

public class AboutFragment extends Fragment
{
	/**
	 * Default page name; onCreateView overwrites it from the arguments, which must carry both
	 * "wrd" and "htmlFile".
	 */
	private String htmlFile = "about.html";
	private WaypointRuntimeData wrd;
	
	/**
	 * Creates fragments.
	 * 
	 * @param inflater
	 *            inflater
	 * @param container
	 *            container
	 * @param savedInstanceState
	 *            saved instance state
	 * @return corresponding fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		wrd = (WaypointRuntimeData) this.getArguments().getSerializable("wrd");
		htmlFile = this.getArguments().getString("htmlFile");
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		WebView mWebView = (WebView) v.findViewById(R.id.textMain);

		if (mWebView != null)
		{
			// If the asset cannot be read, a placeholder text naming the file is shown instead.
			String sHtml = AssetManager.getAssetFileAsString(this.getActivity(), htmlFile, "<could not load " + htmlFile + " from asset folder>");
			sHtml = sHtml.replace("style.css", ThemeManager.getCSSAssetForTheme(this.getContext(), wrd));
			if (htmlFile.equals("about.html"))
			{
				if (this.wrd.wsp.isDarkTheme()){
					sHtml = sHtml.replace("maker_example.png", "maker_example_w.png");
				}
			}
			// Load html from string
			mWebView.loadDataWithBaseURL("file:///android_asset/", sHtml, "text/html", "UTF-8", null);
			// Set the WebView to transparent
			mWebView.setBackgroundColor(Color.TRANSPARENT);

			mWebView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// handle links
					boolean result = true;
					// Returning true keeps the WebView from loading the URL itself. Mailto links
					// always open externally, other handled links follow the browser preference,
					// and any other scheme returns false so the WebView loads it.
					if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("mailto:") || url.endsWith(".pdf")))
					{
						if (url.endsWith(".pdf"))
							WebManager.openPDF(getActivity(), url, wrd.wsp.isExternalBrowser());
						else if (url.startsWith("mailto:"))
							WebManager.openWebsite(getActivity(), url, true);
						else
							WebManager.openWebsite(getActivity(), url, wrd.wsp.isExternalBrowser());
					}
					else
					{
						result = false;
					}
					return result;
				}
			});
		}
		return v;
	}
}
