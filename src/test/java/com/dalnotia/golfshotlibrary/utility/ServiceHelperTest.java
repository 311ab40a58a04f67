/*
 * Checks how ServiceHelper reads a service's XResult answer. Success decides isSuccess. Two
 * different login errors both count as an invalid login and are reported as "Login failed.", while
 * other errors pass through trimmed. A failure with no error, or a request that failed with an
 * exception, gets a generic message.
 */
package com.dalnotia.golfshotlibrary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

    /**
     * The error text has spaces on both sides, so the message checks also show that it is trimmed.
     */
    private static ServiceHelper failure(String error) {
        return new ServiceHelper(("<XResult><Success>false</Success><Errors><string> " + error
                + " </string></Errors></XResult>").getBytes(), null);
    }

    @Test
    public void answersAreClassifiedBySuccessAndBothLoginRefusalsReadAsOne() {
        ServiceHelper ok = new ServiceHelper("<XResult><Success>true</Success><AuthToken>t</AuthToken></XResult>", null);
        assertTrue(ok.isSuccess());
        assertFalse(ok.isInvalidLogin());
        assertEquals("No error.", ok.getErrorMessage());

        // The device-token error is reported with the same text as a failed login.
        for (String refusal : new String[] { "Login failed.", "The provided device token is invalid." }) {
            ServiceHelper refused = failure(refusal);
            assertFalse(refused.isSuccess());
            assertTrue(refused.isInvalidLogin());
            assertEquals("Login failed.", refused.getErrorMessage());
        }

        ServiceHelper other = failure("An account with this email address already exists.");
        assertFalse(other.isInvalidLogin());
        assertEquals("An account with this email address already exists.", other.getErrorMessage());

        String problem = "The server encountered a problem. Please try again later.";
        assertEquals(problem, new ServiceHelper("<XResult><Success>false</Success></XResult>", null).getErrorMessage());
        // With no bytes and an IOException, the answer is neither a success nor an invalid login,
        // and it gets the generic message.
        ServiceHelper unreachable = new ServiceHelper((byte[]) null, new IOException("refused"));
        assertFalse(unreachable.isSuccess());
        assertFalse(unreachable.isInvalidLogin());
        assertEquals(problem, unreachable.getErrorMessage());
    }
}
