/*
 * Tests the text, XML, date and image helpers: stripping tags and entities, cutting substrings,
 * reading values by dotted path, formatting dates in both styles, and decoding data-URI images.
 */
package com.lanrevo.android.jobfinder.model.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.lanrevo.android.jobfinder.model.source.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelpsTest {

	@Test
	public void stripsTagsAndEntities() {
		// The dangling tag end before the first '<' is removed as well, &nbsp; becomes a space and
		// the result is trimmed.
		assertEquals("Java Dev", Helps.stripAllHtml("span\"> <p>Java&nbsp;<b>Dev</b></p> "));
		assertEquals("Caf\u00e9 & Bar", Helps.stripHtmlEntities("Caf&eacute; &amp; Bar"));
	}

	@Test
	public void substringRunsFromStartToEnd() {
		assertEquals("b", Helps.getSubstring("a[b]c", "[", "]"));
		// If the end marker is missing, the substring runs to the end of the text. If the start
		// marker is missing, the result is null.
		assertEquals("b c", Helps.getSubstring("a[b c", "[", "]"));
		assertNull(Helps.getSubstring("abc", "[", "]"));
	}

	@Test
	public void nodeValueFollowsTheDottedPath() {
		Element root = UrlContent.getInstance().getRootElementFromXml(
				"<rss><channel><total>12</total><item><title>Java <b>Senior</b> Dev</title></item></channel></rss>");
		// Paths start below the root element. Text inside nested tags is joined into the value,
		// and a missing element gives null.
		assertEquals("12", Helps.getNodeValue(root, "channel.total"));
		assertEquals("Java Senior Dev", Helps.getNodeValue(root, "item.title"));
		assertNull(Helps.getNodeValue(root, "item.company"));
	}

	@Test
	public void formatsDates() {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		// A leading space is tolerated and the output is day.month.year. Text that can't be parsed
		// comes back unchanged.
		assertEquals("05.03.2024", Helps.formatDatetime(" 2024-03-05", iso));
		assertEquals("soon", Helps.formatDatetime("soon", iso));
		// ONLY_USA is static, so the finally block resets it and later tests get the default
		// format.
		Source.setONLY_USA(true);
		try {
			assertEquals("03/05/2024", Helps.formatDatetime("2024-03-05", iso));
		} finally {
			Source.setONLY_USA(false);
		}
		// The long is read as seconds: 36 × 3600 is 36 hours after the epoch. Zero gives null.
		assertEquals("02.01.1970", Helps.formatDatetime(36L * 3600));
		assertNull(Helps.formatDatetime(0L));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buildsBitmapsFromDataUris() throws IOException {
		for (String type : new String[]{"png", "jpeg"}) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), type, bytes);
			// A 3×2 image is base64-encoded into a data URI, and the decoded bitmap must be 3
			// pixels wide.
			Bitmap bitmap = Helps.buildBitmap("data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(bytes.toByteArray()));
			assertNotNull(type, bitmap);
			assertEquals(3, bitmap.getWidth());
		}
		// A plain http(s) URL is not a data URI, so the result is null.
		assertNull(Helps.buildBitmap("https://acme.example/logo.png"));
	}
}
