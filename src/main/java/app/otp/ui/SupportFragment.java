/*
 * Shows a bundled HTML page from the app's assets in a WebView, with JavaScript enabled: Help.html
 * when the forSupportContent argument is true, About.html otherwise.
 */
package app.otp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.dralatec.pam.otp.R;

public class SupportFragment extends Fragment {
    private WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        webView = rootView.findViewById(R.id.webView1);
        // getBoolean returns false for a missing key, which selects the About page.
        boolean showHelp = getArguments().getBoolean("forSupportContent");
        webView.getSettings().setJavaScriptEnabled(true);
        if(showHelp)
            webView.loadUrl("file:///android_asset/Help.html");
        else
            webView.loadUrl("file:///android_asset/About.html");
        return rootView;
    }
}
