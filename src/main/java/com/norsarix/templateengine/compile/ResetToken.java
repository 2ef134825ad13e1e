package com.norsarix.templateengine.compile;

import java.util.Map;

/**A token for a macro value reset.
 */
class ResetToken extends TextToken{

    public ResetToken(char[] tem_chars ,int start ,int len ,int out_start ,int out_len){
        super(tem_chars, start, len, out_start, out_len);}

    /**Clear out the value of a macro variable, restoring its default
     * value.
     */
    public int render(StringBuffer output ,Map templateState ,Map macroState ,int macroPtr){
        // Removing the key rather than storing null lets a later lookup fall through to the other
        // map's value.
        macroState.remove(getText());
        return macroPtr;}

    /**Get the token's type.
     * @return the token's type
     */
    public String typeName(){return  "reset";}}
