/*
 * Wraps a Resource as an EnvelopeSegment and passes its type, flags, data, encoding and original
 * name straight through. When the class loads, a static block compares each type and flag constant
 * of Resource with the same-named constant inherited from EnvelopeSegment. It logs a fatal message
 * for any pair that differs, because getType and getFlags return the resource's codes unchanged.
 */
package com.norsarix.envelope.impl;

import com.norsarix.htmlres.Resource;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.util.BrandingConfig;

import org.apache.log4j.Logger;

/**
 * Implementation of EnvelopeSegment.
 */
public class MessagePart
  implements EnvelopeSegment
{

   private static final Logger log =
      Logger.getLogger(MessagePart.class);

   private Resource part;

   static
   {
      checkConstant(Resource.TYPE_UNKNOWN ==  TYPE_UNKNOWN,"TYPE_UNKNOWN");
      checkConstant(Resource.TYPE_HTML ==  TYPE_HTML,"TYPE_HTML");
      checkConstant(Resource.TYPE_BINARY ==  TYPE_BINARY,"TYPE_BINARY");
      checkConstant(Resource.TYPE_TEXT ==  TYPE_TEXT,"TYPE_TEXT");
      checkConstant(Resource.TYPE_MESSAGE_BAR ==  TYPE_MESSAGE_BAR,"TYPE_MESSAGE_BAR");

      checkConstant(Resource.FLAG_UNKNOWN ==  FLAG_UNKNOWN,"FLAG_UNKNOWN");
      checkConstant(Resource.FLAG_SECURE ==  FLAG_SECURE,"FLAG_SECURE");
      checkConstant(Resource.FLAG_DISPLAY ==  FLAG_DISPLAY,"FLAG_DISPLAY");
      checkConstant(Resource.FLAG_WRITE ==  FLAG_WRITE,"FLAG_WRITE");
      checkConstant(Resource.FLAG_LAUNCH ==  FLAG_LAUNCH,"FLAG_LAUNCH");
      checkConstant(Resource.FLAG_HIDDEN ==  FLAG_HIDDEN,"FLAG_HIDDEN");
   }

   /**
    * SecureMessage.getSegments creates one of these for each resource; the Resource reference is
    * held as given.
    */
   MessagePart(Resource part) {
      this.part = part;
   }

   /**
    * Only logs; a mismatch does not stop class loading or construction.
    */
   private static void checkConstant( boolean ok, String constantName )
   {
      if( !ok )
         log.fatal( constantName + " is different between "+
                    BrandingConfig.getServiceName() + " SDK and "+
                    BrandingConfig.getServiceName() + " enterprise" );
   }

   @Override
   public int getType()
   {
      return part.getType();
   }

   @Override
   public int getFlags()
   {
      return part.getFlags();
   }

   @Override
   public byte[] getData()
   {
      return part.getData();
   }

   /**
    * Exposes the resource's original name as the segment name.
    */
   @Override
   public String getName()
   {
      return part.getOriginalName();
   }

   @Override
   public String getEncoding()
   {
      return part.getEncoding();
   }

}
