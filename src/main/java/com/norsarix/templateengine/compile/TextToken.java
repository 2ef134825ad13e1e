package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

/**A token for test or literal text.
 */
abstract class TextToken extends Token2{
    protected String cachedText = null;
    protected int textStart;//starting index of the text in template
    protected int textEnd;//index after ending of text in template

    /**
     * start and len go to Token2 as start and end; textStart and textEnd mark where the text sits
     * in the char array.
     */
    protected TextToken(char[] tem_chars ,int start ,int len ,int out_start ,int out_len){
        super(tem_chars ,start ,len);
        this.textStart = out_start;
        this.textEnd = out_len;}

    /**Append an escaped string to a buffer, cropping it if too long.
     * @param s the buffer to append to
     * @param text  the string to be encoded
     * @param inLiteral is this already marked as a literal?
     * @return the contents of the buffer, with long text
     * shortened by [...]
     */
    protected static String appendEscaped(StringBuffer s ,String text ,boolean inLiteral){
        // The encoded text is cut to fit what remains of a 78-character line, with "[...]" marking
        // the cut.
        s.append(StringConversion.pleatString(StringConversion.javaEncode(text ,inLiteral) ,78 -s.length() ,"[...]"));
        return  s.toString();}

    /**Write the token as a log entry that will not normally be rendered.
     * @param n         this token's index in the list
     * @param list_size number of tokens in the list
     */
    public String describe(int n ,int list_size){
        return  appendEscaped(this.header(n) ,this.getText() ,this.isRaw());}

    /**Whether the text is raw; false unless overridden.
     */
    protected boolean isRaw(){return  false;}

    /**Get the text from a TextToken.
     */
    protected synchronized String getText(){
        // Synchronized so the string is built once and then reused, which relies on the char array
        // not changing later.
        if (cachedText == null)this.cachedText = new String(this.chars ,textStart ,textEnd -textStart);
        return  this.cachedText;}


    public String toString(){
        StringBuffer s = new StringBuffer(super.toString()).append(' ');
        return  s.append(StringConversion.pleatString(StringConversion.javaEncode(this.getText() ,this.isRaw()) ,78 -s.length() ,"[...]")).toString();}}
