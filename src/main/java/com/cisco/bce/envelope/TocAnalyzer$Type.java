/*
 * Categories returned by TocAnalyzer.getType: body, message bar or attachment.
 */
package com.cisco.bce.envelope;

public enum TocAnalyzer$Type
{
  BODY,MESSAGEBAR,ATTACH;
  
  private TocAnalyzer$Type() {}
}
