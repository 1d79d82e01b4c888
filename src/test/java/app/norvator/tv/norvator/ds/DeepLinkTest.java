/*
 * Checks DeepLink.parse on three inputs. A web URL becomes a TvapiDeepLink that keeps the URL's
 * path, a scheme link such as channel:12 becomes a SapiDeepLink, and an empty string gives null.
 */
package app.norvator.tv.norvator.ds;

import static org.junit.Assert.*;

import app.norvator.tv.norvator.ds.models.deep_link.DeepLink;
import app.norvator.tv.norvator.ds.models.deep_link.SapiDeepLink;
import app.norvator.tv.norvator.ds.models.deep_link.TvapiDeepLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void parseTellsTvapiFromSapiLinks() {
        DeepLink web = DeepLink.Companion.parse("https://tv.example/detail/42");
        assertTrue(web instanceof TvapiDeepLink);
        assertEquals("/detail/42", web.getUrl().getPath());
        assertTrue(DeepLink.Companion.parse("channel:12") instanceof SapiDeepLink);
        assertNull(DeepLink.Companion.parse(""));
    }
}
