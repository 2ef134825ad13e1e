package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

import java.util.Collection;
import java.util.Map;

/**A conditional jump: an if or unless test.
 */
class TestToken extends TextToken implements JumpTarget{
    protected int trueTarget;//next token if test is true
    protected int falseTarget;//next token if test is false

    /**
     * @param tem_chars   the template
     * @param start       starting index of the instruction
     * @param len         ending index of the instruction
     * @param trueJump    token number of next instruction executed if
     *  the test is true, or Integer.MIN_VALUE to
     *  continue with the next token if the test is true
     * @param falseJump   token number of next instruction executed if
     *                    the test is false, or Integer.MIN_VALUE to
     *                    continue with the next token if the test is false
     */
    public TestToken(char[] tem_chars ,int start ,int len ,int trueJump ,int falseJump, int out_start, int out_len){
        super(tem_chars, start, len, out_start, out_len);
        this.trueTarget = trueJump;
        this.falseTarget = falseJump;}


    /**
     * When trueTarget is Integer.MIN_VALUE (an unless test) the jump address is the false target.
     */
    public int getAddress(){return  this.trueTarget != Integer.MIN_VALUE ?this.trueTarget :this.falseTarget;}

    /**Conditionally jump to another token.
     */
    public int render(StringBuffer output ,Map macroState ,Map instanceState ,int tokenPtr){
        // instanceState is searched before macroState.
        Object testResult = lookup(instanceState ,macroState ,this.getText());
        int jump;
        // A value is false when it is null, an empty Collection, or has an empty toString;
        // anything else is true.
        if (testResult == null || (testResult instanceof Collection ?((Collection)testResult).size() :testResult.toString().length()) <= 0)
            jump = this.falseTarget;
        else jump = this.trueTarget;
        // A branch target of Integer.MIN_VALUE falls through to tokenPtr, the next token.
        return  jump != Integer.MIN_VALUE ?jump :tokenPtr;}

    /**Write the test as a log entry that will not normally be rendered.
     * @param n      this token's index in the list
     * @param size   number of tokens in the list
     * @return the display text
     */
    public String describe(int n ,int size){
        int j = getAddress();
        // A target at or past the token count is shown as "end".
        String dest = j < size ?String.valueOf(j) :"end";
        String instr = new StringBuffer().append(dest).append(" ").append(conditionWord()).append(" ").append(getText()).toString();
        return  appendEscaped(this.header(n) ,instr ,false);}

    /**Set the destination for this test.
     * Sets the true destination if it is still -1,
     * otherwise the false destination.
     * @param n  the token number for the destination
     */
    public void setAddress(int n){
        // The first call fills a true target still set to -1, and every later call overwrites the
        // false target. The order of calls therefore decides which branch gets patched.
        if (this.trueTarget == -1)
            this.trueTarget = n;
        else this.falseTarget = n;}

    /**Get the token's type.
     * @return the token's type
     */
    public String typeName(){return  "test";}

    /**Get the condition word.
     * @return "if" or "unless"
     */
    protected String conditionWord(){
        // The test is an unless only when it has no true target and so jumps only on false.
        return  this.trueTarget == Integer.MIN_VALUE ? "unless" :"if";}


    public String toString(){
        StringBuffer s = new StringBuffer(super.toString()).append(' ').append(getAddress()).append(' ').append(this.conditionWord()).append(' ');
         return  s.append((StringConversion.pleatString(StringConversion.javaEncode(this.getText() ,false) ,78 -s.length() ,"[...]"))).toString();}}
