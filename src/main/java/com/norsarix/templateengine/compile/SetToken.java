/*
 * Stores one variable assignment: rendering puts the second argument under the first in the map
 * passed third, and returns the token pointer unchanged so execution continues.
 */
package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

import java.util.Map;

/**A variable assignment.
 */
class SetToken extends ArgInstruction{

    public SetToken(char[] tem_chars ,int start ,int len ,int out_start ,int out_len){
        super(tem_chars ,start ,len ,out_start ,out_len);}

    /**Set a value in the macro state.
     */
    public int render(StringBuffer output ,Map templateState ,Map macroState ,int tokenPtr){
        // parseArguments runs before each read of the arguments.
        parseArguments();
        macroState.put(firstArgument ,secondArgument);
        return  tokenPtr;}

    public String describe(int n ,int size){
        parseArguments();
        return  appendPair(this.header(n) ,firstArgument ,secondArgument);}

    public String typeName(){return  "set";}


    public String toString(){
        parseArguments();
        StringBuffer s = new StringBuffer(super.toString()).append(' ');
        // The first argument gets half the width left of 78 columns, e.g. 29 after a 20-char
        // prefix; the second gets the rest.
        s.append(StringConversion.pleatString(StringConversion.javaEncode(this.firstArgument ,false) ,(78 -s.length()) /2 ,"[...]")).append(' ');
        return  s.append((this.secondArgument == null ?"null" :
                StringConversion.pleatString(StringConversion.javaEncode(this.secondArgument ,true) ,78 -s.length() ,"[...]"))).toString();}}
