package com.norsarix.templateengine.compile;

import java.util.Map;

/**A token for a span of text from a template, intended to be output literally.
 */
class LiteralToken extends TextToken{

    public LiteralToken(char[] tem_chars ,int start ,int len ,int out_start ,int out_len){
        super(tem_chars ,start ,len ,out_start ,out_len);}

    /**Emit the text.
     */
    public int render(StringBuffer output ,Map macroState ,Map instanceState ,int n){
        // Appends the span from textStart up to but not including textEnd, for example 10 to 14
        // gives four characters.
        output.append(chars ,textStart ,textEnd -textStart);
        return  n;}

    /**Add the length of the text to sizes[0].
     */
    public int measure(int[] sizes ,Map macroState ,Map instanceState ,int n){
        // Counts characters without building text; the sizes[0] total accumulates across tokens,
        // so the caller must zero it first.
        sizes[0] += textEnd -textStart;
        return  n;}

    /**Get the token's type.
     * @return the token's type
     */
    public String typeName(){
        return  "literal";}

    /**Return true.  A literal contains raw text.
     */
    protected boolean isRaw(){return  true;}}
