/*
 * Maps numeric envelope status codes to user-facing text through a single array indexed directly
 * by the code. Codes 0 and 1 have no text, and 24, 34, 41 to 43, 47 and 48 are null too, so a
 * lookup can yield null and callers need a fallback. EnvelopeOpener reads the table for code 31
 * when the session user does not match, and as the last message fallback after a key-server poll.
 */
package com.norsarix.envelope3;

/**
 * status messages, indexed by status code
 */
public class EnvelopeErrors
{
    /**
     * The array holds 52 entries, so valid codes run from 0 to 51. Any other value, such as the
     * 665 or 666 statuses EnvelopeOpener builds itself, throws ArrayIndexOutOfBoundsException if
     * used as an index. Each position is fixed by its code: inserting or removing an element
     * shifts every later message onto the wrong code. New codes therefore go at the end or into a
     * null slot, and the trailing comment on each row gives the code it must sit at. For example,
     * the bad-password text for code 2 is the third element.
     */
    public static final String[] ERROR_MESSAGES = {
          null                                               /*   0 */
        , null                                               /*   1 */
        , "Cannot open envelope - Bad password."             /*   2 */
        , "Cannot open envelope - Malformed request sent to the server." /*   3 */
        , "Cannot open envelope - Internal server error."    /*   4 */
        , "Envelope has expired and cannot be opened."       /*   5 */
        , "Envelope has been permanently locked by the administrator." /*   6 */
        , "Envelope has been temporarily locked and cannot be opened." /*   7 */
        , "This message can no longer be decrypted. The key has been deleted." /*   8 */
        , "No login session active."                         /*   9 */
        , "Failed to update keystore database."              /*  10 */
        , "Please enroll before opening this Registered Envelope." /*  11 */
        , "KeyServer could not verify the token used to authenticate" /*  12 */
        , "Access check to keyserver failed"                 /*  13 */
        , "Too many failed open attempts."                   /*  14 */
        , "No authentication required."                      /*  15 */
        , "Authentication required."                         /*  16 */
        , "This envelope was not sent to this recipient."    /*  17 */
        , "Recipient's user account is suspended."           /*  18 */
        , "Recipient's user account is not activated."       /*  19 */
        , "Envelope has been locked by the server."          /*  20 */
        , "Cannot identify recipient."                       /*  21 */
        , "Invalid session."                                 /*  22 */
        , "Poll failed."                                     /*  23 */
        , null                                               /*  24 */
        , "Recipient's user account is blocked."             /*  25 */
        , "Recipient's user account is locked."              /*  26 */
        , "Recipient's password is expired."                 /*  27 */
        , "The message security level is too low."           /*  28 */
        , "The message security level is over maximum allowed." /*  29 */
        , "Invalid from address."                            /*  30 */
        , "Invalid recipient address."                       /*  31 */
        , "The request was cancelled."                       /*  32 */
        , "The message ID already exists."                   /*  33 */
        , null                                               /*  34 */
        , "Invalid status message."                          /*  35 */
        , "Invalid version."                                 /*  36 */
        , "Cannot open envelope - Single Sign-On login required." /*  37 */
        , "Cannot open envelope - Login required."           /*  38 */
        , "Cannot open envelope - Single Sign-On login failed." /*  39 */
        , "This message was not sent to the address or addresses associated with the credentials you used to log in." /*  40 */
        , null                                               /*  41 */
        , null                                               /*  42 */
        , null                                               /*  43 */
        , "Originating recipient is not the sender."         /*  44 */
        , "Originating message is locked."                   /*  45 */
        , "Originating message is expired."                  /*  46 */
        , null                                               /*  47 */
        , null                                               /*  48 */
        , "Cannot open envelope - Google Single Sign-On login required." /*  49 */
        , "Please enroll using Google Single Sign-On before opening this Registered Envelope." /*  50 */
        , "Cannot validate user, please try again later."    /*  51 */
    };

}
