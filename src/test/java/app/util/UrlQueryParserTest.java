/*
 * Checks that UrlQueryParser splits a sign-in fragment on '&' and '=', keeps every pair, "0"
 * included, and maps a key with nothing after '=' to an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class UrlQueryParserTest {
    @Test
    public void readsTheSignInRedirectFragment() {
        Map<String, String> answer = UrlQueryParser.parse("access_token=abc123&expires_in=0&user_id=42");
        assertEquals("abc123", answer.get("access_token"));
        assertEquals("0", answer.get("expires_in"));
        assertEquals("42", answer.get("user_id"));
        assertEquals(3, answer.size());
        assertEquals("", UrlQueryParser.parse("access_token=abc123&email=&user_id=42").get("email"));
    }
}
