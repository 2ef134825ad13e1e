package com.cisco.bce.mime2;

import com.cisco.bce.activation.AndroidDataHandler;
import com.sun.mail.util.FolderClosedIOException;
import com.sun.mail.util.MessageRemovedIOException;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.FolderClosedException;
import javax.mail.MessagingException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.Multipart;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;

/**
 * A MIME body part compatible with Android and containing the same content from a MimeBodyPart.
 */
public class AndroidMimeBodyPart extends MimeBodyPart {
    /**
     * Set whether multipart content objects are cached or not.
     */
    static boolean cacheMultipart = true;
    /**
     * Created lazily by getAndroidDataHandler and replaced by setDataHandler.
     */
    protected AndroidDataHandler dh; // the data handler
    /**
     * Holds a Multipart or Message read from this part's own content, so repeated calls return the
     * same object.
     */
    private Object cachedContent; // cached content
    
    /**
     * Invalidate the Content-Type and Content-Transfer-Encoding headers,
     * in preparation for changing the content.  Do this without causing 
     * the content to be loaded from the input stream.
     */
    static void invalidateContentHeaders(MimePart mp) throws MessagingException {
        // Only the headers are removed; the content is not loaded from the input stream.
        mp.removeHeader("Content-Type");
        mp.removeHeader("Content-Transfer-Encoding");
    }
    
    /**
     * A convenience method for setting this MimePart's content to the given
     * String, and it's MIME type to the given text subtype.
     */
    static void setText(MimePart part, String text, String charset, String subtype) throws MessagingException {
        // With no charset given, pure ASCII text is labelled "us-ascii" and any other text gets
        // the default MIME charset.
        if (charset == null) {
            // 1 means the text is all ASCII
            if (AndroidMimeUtility.checkAscii(text) != 1)
            charset = AndroidMimeUtility.getDefaultMIMECharset();
            else
                charset = "us-ascii";
        }
        // The charset is quoted per MIME rules so a name with special characters stays one
        // parameter, for example text/plain; charset=us-ascii.
        part.setContent(text, "text/" + subtype + "; charset=" +
         	    MimeUtility.quote(charset, HeaderTokenizer.MIME));   
    }
    
    public AndroidDataHandler getAndroidDataHandler() {
        // Built over this part's own data source on first use.
        if (dh == null) {
           dh = new AndroidDataHandler(new MimePartDataSource(this));
        }
        return dh;
    }
    
    /**
     * Get the content for this body part. If this body part is obtained
     * from a folder, getContent simply returns the object returned
     * by the wrapped AndroidDataHandler object (i.e., it invokes 
     * <code>getAndroidDataHandler().getContent()</code>).
     *
     * @return	the content as a Java object
     */
    public Object getContent() throws IOException, FolderClosedException, MessageRemovedException {
        // A cached object is returned without going back to the data handler.
        if (cachedContent != null) {
            return cachedContent;
        }

        Object c;

        try {
            c = getAndroidDataHandler().getContent();
        } catch (FolderClosedIOException fex) {
            // The IO-flavoured mail exceptions are turned into their checked javax.mail forms so
            // callers see the usual mail exceptions.
            throw new FolderClosedException(fex.getFolder(), fex.getMessage());
        } catch (MessageRemovedIOException mex) {
            throw new MessageRemovedException(mex.getMessage());
        }

        // Don't cache content that has been modified by
        // setText() or setContent().  Only content that is
        // loaded from some other source (i.e. an input stream)
        // can be cached.
        if (cacheMultipart &&
                (c instanceof Multipart || c instanceof Message) &&
                (content != null || contentStream != null)) {
            cachedContent = c;
        }

        return c;
    }

    /**
     * Return a decoded input stream for this Part's content,
     * taken from the AndroidDataHandler.
     */
    public InputStream getInputStream() {
        return getAndroidDataHandler().getInputStream();
    }
    
    public void setContent(Object o, String type)throws MessagingException {
        // A Multipart goes through the dedicated overload so its parent link is set.
        if (o instanceof Multipart)
	    setContent((Multipart)o);
        else
             setDataHandler(new AndroidDataHandler(o, type));
    }
    
    /**
     * Set the Multipart object as this Part's content.
     * Sets the Content-Type header to that of the Multipart object. 
     *
     */
    public void setContent(Multipart mp)throws MessagingException {
        setDataHandler(new AndroidDataHandler(mp, mp.getContentType()));
        // The parent is linked after the handler is installed, so the Multipart knows which part
        // holds it.
        mp.setParent(this);
    }
    
    /**
     * Associate the given DataHandler with this MimeBodyPart. 
     *
     */
    public void setDataHandler(AndroidDataHandler dh) throws MessagingException {
        // Changing the handler discards cached content and the old type headers, since both
        // describe the previous content.
        this.dh = dh;
        // invalidate the Content headers
        cachedContent = null;
        invalidateContentHeaders(this);
    }

    
    public void setText(String text, String charset)throws MessagingException {
        // Plain text subtype; charset may be null to pick one from the text.
        setText(this, text, charset, "plain");
    }

}
