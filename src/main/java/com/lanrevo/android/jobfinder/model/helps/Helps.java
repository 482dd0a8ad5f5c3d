/*
 * Static helpers shared across the app: HTML-to-text conversion, substring extraction between
 * markers, URL encoding, reading DOM elements by dot paths, date reformatting, looking up a
 * non-loopback IP address, decoding base64 data-URI images and attaching a banner ad. Locale state
 * lives in static fields that setLanguageAndCountry fills, so code reading language, country or
 * resources needs that call to have run first. stripAllHtml chains stripBeginEnd and
 * stripHtmlTags, while stripHtmlEntities goes through fromHtml, which rewrites list markup before
 * the platform HTML parser runs. buildAdContainerView creates the ad view, puts it in the
 * activity's container and passes it to loadBannerAd.
 */
package com.lanrevo.android.jobfinder.model.helps;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Helps {
    /**
     * Log tag used by the banner ad callbacks.
     */
    private static final String TAG = "JobfinderGesamt";

    public static Locale locale;
    public static String language;
    public static String country;
    public static Resources resources;
    /**
     * Cache read by getIPAddress; only its non-IPv4 branch writes it, so an IPv4 result is looked
     * up again on every call.
     */
    public static String ipAddress = null;

    public static String stripHtmlTags(String s) {
        if (s == null) return null;
        // The non-greedy pattern removes each shortest <...> run, so "<b>Hi</b> " becomes "Hi";
        // since '.' does not match a line break, a tag split across lines stays.
        return s.replaceAll("\\<.*?\\>", "").trim();
    }

    /**
     * First drops everything up to the first '>' when no '<' comes before it, which cuts off the
     * tail of a tag whose opening was lost. Then, when tag is given, it keeps only the text before
     * the closing tag in lower or upper case: "x\">Text</p>more" with tag "p" gives "Text".
     */
    public static String stripBeginEnd(String str, String tag) {
        if (str == null) return null;
        int startIndex = str.indexOf("<");
        int endIndex = str.indexOf(">");
        if (endIndex >= 0 && (startIndex < 0 || startIndex > endIndex)) {
            str = str.substring(endIndex + 1);
        }
        if (tag != null) {
            endIndex = str.indexOf("</" + tag + ">");
            if (endIndex < 0) {
                endIndex = str.indexOf("</" + tag.toUpperCase(Locale.ENGLISH) + ">");
            }
            if (endIndex >= 0) {
                str = str.substring(0, endIndex);
            }
        }
        return str;
    }

    public static String stripAllHtml(String s) {
        if (s == null) return null;
        // Trims the leading fragment first, then strips tags and turns "&nbsp;" into spaces. Other
        // entities are left as they are; stripHtmlEntities decodes those.
        return stripHtmlTags(stripBeginEnd(s, null)).replace("&nbsp;", " ").trim();
    }

    public static String stripHtmlEntities(String s) {
        Spanned span = fromHtml(s);
        if (span == null) return null;
        return span.toString();
    }

    /**
     * Returns the text after the first occurrence of start, up to the first end found after it; a
     * missing end keeps the rest, and a missing start gives null. For ("a[b]c", "[", "]") the
     * result is "b".
     */
    public static String getSubstring(String str, String start, String end) {
        if (str == null) return null;
        int startIndex = str.indexOf(start);
        if (startIndex >= 0) {
            String res = str.substring(startIndex + start.length());
            if (end != null) {
                int endIndex = res.indexOf(end);
                if (endIndex >= 0) {
                    res = res.substring(0, endIndex);
                }
            }
            return res;
        }
        return null;
    }

    public static void setLanguageAndCountry(Resources resources) {
        Helps.resources = resources;
        locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        // Country codes are stored in lower case, so "DE" becomes "de".
        country = country.toLowerCase(Locale.ENGLISH);
    }

    public static String getEncodedString(String str, String charset) {
        if (str == null) return null;
        try {
            return URLEncoder.encode(str, charset);
        } catch (Exception e) {
            e.printStackTrace();
            // An unsupported charset leaves the input unencoded rather than failing.
            return str;
        }
    }

    /**
     * The path is dot-separated, as in "a.b.c". Each segment except the last moves to the first
     * element with that tag name. A segment with no match leaves the current element unchanged, so
     * the search continues from there and does not fail. The last segment's first match
     * contributes the concatenated text of its children.
     */
    public static String getNodeValue(Element rootNode, String nodelist) {
        if (nodelist == null) return null;
        String[] arr = nodelist.split("\\.");
        Element node = rootNode;
        for (int i = 0; i < arr.length - 1; i++) {
            // getElementsByTagName searches all descendants, not only direct children, in document
            // order.
            NodeList subNodeList = node.getElementsByTagName(arr[i]);
            if (subNodeList != null && subNodeList.getLength() > 0) {
                for (int j = 0; j < subNodeList.getLength(); j++) {
                    if (subNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        node = (Element) subNodeList.item(j);
                        break;
                    }
                }
            }
        }
        // A one-segment path skips the loop above and searches the root element directly.
        NodeList nodeList = node.getElementsByTagName(arr[arr.length - 1]);
        if (nodeList == null || nodeList.getLength() == 0) return null;
        Node n = nodeList.item(0);
        if (n == null) return null;

        NodeList nl = n.getChildNodes();
        if (nl == null || nl.getLength() == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nl.getLength(); i++) {
            // Each child's text content is appended, so mixed text and nested elements are
            // flattened into one string.
            sb.append(nl.item(i).getTextContent());
        }
        return sb.toString();
    }

    public static String getAttributeValue(Element node, String key) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) return null;
        Node n = attributes.getNamedItem(key);
        if (n == null) return null;
        return n.getNodeValue();
    }

    public static Spanned fromHtml(String str) {
        if (str == null) return null;

        // List items become a line break plus a bullet, one doubled <br> is collapsed, and a <br>
        // right after a closing paragraph is dropped, so the parsed text gets no extra blank
        // lines.
        str = str.replace("<li>", "<br>\t \u2022 ").replace("<br><br>", "<br>").replace("<ul>", "").replace("</ul>", "")
                .replace("</li>", "").replace("</p>  <br>", "</p>").replace("</p> <br>", "</p>");

        // Flag 0 selects the legacy parsing mode.
        Spannable sp = (Spannable) Html.fromHtml(str, 0);
        URLSpan[] currentSpans = sp.getSpans(0, sp.length(), URLSpan.class);

        for (URLSpan span : currentSpans) {
            int end = sp.getSpanEnd(span);
            int start = sp.getSpanStart(span);
            // Each link is overlaid with a span that paints it black and without underline; the
            // URLSpan itself stays on the text.
            sp.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                    tp.setColor(Color.BLACK);
                }
            }, start, end, 0);
        }

        // Image spans are removed, so no image placeholders are drawn.
        ImageSpan[] imgSpans = sp.getSpans(0, sp.length(), ImageSpan.class);
        for (ImageSpan span : imgSpans) {
            sp.removeSpan(span);
        }

        return sp;
    }

    /**
     * Output formats: day.month.year by default, month/day/year when Source.isONLY_USA() is true.
     */
    private static final SimpleDateFormat SDF_OUT = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat SDF_OUT_USA = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    public static String formatDatetime(String datetime, SimpleDateFormat sdfIn, SimpleDateFormat sdfOut) {
        // Equal input and output formats return the string untouched; when parsing fails the
        // original string is returned as well.
        if (datetime == null || sdfIn.equals(sdfOut)) return datetime;

        Date tmp = null;
        try {
            tmp = sdfIn.parse(datetime.trim());
        } catch (ParseException e) {
            System.out.println(" sdfIn=" + sdfIn.toPattern() + " datetime=" + datetime + " e=" + e.getMessage());
        }

        if (tmp != null) {
            datetime = sdfOut.format(tmp);
        }
        return datetime;
    }

    public static String formatDatetime(String datetime, SimpleDateFormat sdfIn) {
        // Picks the output format from the region setting and defers to the three-argument
        // overload.
        return formatDatetime(datetime, sdfIn, Source.isONLY_USA() ? SDF_OUT_USA : SDF_OUT);
    }

    public static String formatDatetime(Long seconds) {
        // Null, zero or negative values give null; the value is in seconds and is multiplied by
        // 1000 for Date's milliseconds.
        if (seconds == null || seconds < 1) return null;
        Date tmp = new Date(seconds * 1000);

        return SDF_OUT.format(tmp);
    }


    /**
     * Returns the first non-loopback address in interface enumeration order: an IPv4 address as it
     * is, otherwise the address with its '%' scope suffix removed.
     */
    public static String getIPAddress() {
        if (ipAddress != null) return ipAddress;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        } else {
                            return ipAddress = inetAddress.getHostAddress().replaceFirst("%.*", "");
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException while listing interfaces is logged, and the method returns null.
            Log.e("", e.toString());
        }
        return null;
    }

    public static Bitmap buildBitmap(String bitmap) {
        // Only data URIs are accepted; the base64 data follows the first comma.
        if (!bitmap.startsWith("data")) return null;
        // With no comma, indexOf gives -1, so the whole string after the prefix check is decoded.
        bitmap = bitmap.substring(bitmap.indexOf(',') + 1);

        try {
            byte[] decoded = Base64.decode(bitmap, Base64.NO_WRAP);
            // BitmapFactory returns null when the decoded bytes are not an image it can read.
            return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        } catch (IllegalArgumentException e) {
            // Malformed base64 makes decode throw IllegalArgumentException, which yields null
            // here.
            Log.e("", e.toString());
            return null;
        }
    }

    /**
     * admob - für Banner-Ad
     */
    public static AdView buildAdContainerView(Activity context) {
        // Returns null for a null activity or when the layout has no ad container; otherwise the
        // new view is added and its load has been requested.
        if (context == null) return null;

        FrameLayout adContainerView = context.findViewById(R.id.ad_view_container);
        if (adContainerView != null) {
            AdView bannerAd = new AdView(context);
            adContainerView.addView(bannerAd);
            loadBannerAd(context, bannerAd);
            return bannerAd;
        }
        return null;
    }
    public static void loadBannerAd(Activity activity, AdView bannerAd) {

        // The adaptive anchored size is computed for the current orientation with a width of 360.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,360);

        // The ad unit id comes from the admob string resource.
        BannerAdRequest adRequest = new BannerAdRequest.Builder(activity.getString(R.string.admob), adSize).build();
        bannerAd.loadAd(adRequest, new AdLoadCallback<BannerAd>() {
            @Override
            public void onAdLoaded(@NonNull BannerAd ad) {
                ad.setAdEventCallback(new BannerAdEventCallback() {
                    @Override
                    public void onAdImpression() {
                        Log.d(TAG, "Banner ad recorded an impression.");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "Banner ad clicked.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Load failures are only logged, and the empty view stays in the container.
                Log.e(TAG, "Banner ad failed to load: " + loadAdError);
            }
        });
    }
}
