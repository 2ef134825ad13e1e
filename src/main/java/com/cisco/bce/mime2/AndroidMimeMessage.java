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
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePartDataSource;

/**
 * A MIME message compatible with Android and containing the same content from a MimeMessage.
 */
public class AndroidMimeMessage extends MimeMessage {
	/**
	 * Created lazily by getAndroidDataHandler and replaced by setDataHandler.
	 */
	protected AndroidDataHandler dh; // the DataHandler object
    /**
     * Holds a Multipart or Message read from this message's own content.
     */
    Object cachedContent;	// cached content
    
    public AndroidMimeMessage(Session session) {
        super(session);
    }

    public AndroidDataHandler getAndroidDataHandler() {
        if (dh == null) {
            // Built over this message's own data source on first use.
            dh = new AndroidDataHandler(new MimePartDataSource(this));
        }
        return dh;
    }
    
    /**
     * Get the content for this message. If this message is obtained
     * from a folder, getContent simply returns the object returned
     * by the wrapped AndroidDataHandler object (i.e., it invokes 
     * <code>getAndroidDataHandler().getContent()</code>).
     *
     * @return	the content as a Java object
     */
    public Object getContent() throws IOException, FolderClosedException, MessageRemovedException {
        if (cachedContent != null) {
            return cachedContent;
        }

        Object c;

        try {
            c = getAndroidDataHandler().getContent();
        } catch (FolderClosedIOException fex) {
            // The IO-flavoured mail exceptions become their checked javax.mail counterparts.
            throw new FolderClosedException(fex.getFolder(), fex.getMessage());
        } catch (MessageRemovedIOException mex) {
            throw new MessageRemovedException(mex.getMessage());
        }

        // Don't cache content that has been modified by
        // setText() or setContent().  Only content that is
        // loaded from some other source (i.e. an input stream)
        // can be cached.
        if (AndroidMimeBodyPart.cacheMultipart &&
                (c instanceof Multipart || c instanceof Message) &&
                (content != null || contentStream != null)) {
            cachedContent = c;
        }

        return c;
    }
    
    /* Return a decoded input stream for this Part's content,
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
     * @see Multipart
     */
    public void setContent(Multipart mp)throws MessagingException {
        setDataHandler(new AndroidDataHandler(mp, mp.getContentType()));
        // The parent is set to this message after the handler is installed.
        mp.setParent(this);
    }
    
    /**
     * Associate the given DataHandler with this MimeMessage. 
     */
    public synchronized void setDataHandler(AndroidDataHandler dh) throws MessagingException {
        this.dh = dh;
        // invalidate the Content headers
        cachedContent = null;
        // Uses the body-part helper, so the same two content headers are removed here.
        AndroidMimeBodyPart.invalidateContentHeaders(this);
    }
    
    public void setText(String text, String charset)throws MessagingException {
        // Plain text subtype; charset may be null to pick one from the text.
        AndroidMimeBodyPart.setText(this, text, charset, "plain");
    }
    
}
