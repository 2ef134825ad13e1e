package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

import java.math.BigInteger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**A record of how much time was spent parsing and running a template.
 */
public class ParseStats implements Cloneable{
    /**
     * BigInteger keeps these running totals from overflowing however many parses or runs are
     * recorded.
     */
    private BigInteger parsedChars = BigInteger.ZERO,//text parsed out of the original template
            producedChars = BigInteger.ZERO,//text size of rendered template
            parseCount = BigInteger.ZERO,//number of parses
            parseNanos = BigInteger.ZERO,//time spent parsing
            runCount = BigInteger.ZERO,//number of times this template has been run
            runNanos = BigInteger.ZERO;//total running time


    /**
     * Synchronized so that the count and both totals change together when several threads record
     * at once.
     */
    private synchronized void recordParse(int srcLen ,long nanos){
        this.parseCount = this.parseCount.add(BigInteger.ONE);
        this.parsedChars = this.parsedChars.add(BigInteger.valueOf(srcLen));
        this.parseNanos = this.parseNanos.add(BigInteger.valueOf(nanos));}

    //lets other classes of the package record a parse
    static void recordParse(ParseStats stats ,int srcLen ,long nanos){
        stats.recordParse(srcLen ,nanos);}

    private synchronized void recordRun(int length ,long nanos){
        this.runCount = this.runCount.add(BigInteger.ONE);
        this.producedChars = this.producedChars.add(BigInteger.valueOf(length));
        this.runNanos = this.runNanos.add(BigInteger.valueOf(nanos));}

    //lets other classes of the package record a run
    static void recordRun(ParseStats stats ,int length ,long nanos){
        stats.recordRun(length ,nanos);}

    /**Write the statistics to a logger.
     * @param log     the logger
     * @param level      logging level
     * @param srcDescrip    short description of the source file or object
     */
    public void logStats(org.apache.log4j.Logger log ,Level level ,String srcDescrip){
        log.log(level ,new StringBuffer().append("Stats for ").append(srcDescrip).toString());
        log.log(level ,new StringBuffer().append("  Characters parsed: ").append(this.parsedChars).toString());
        log.log(level ,new StringBuffer().append("Characters produced: ").append(this.producedChars).toString());
        log.log(level ,new StringBuffer().append("             Parses: ").append(this.parseCount).toString());
        log.log(level ,new StringBuffer().append(" Total parsing time: ").append(this.parseNanos).toString());
        // These rates divide raw nanosecond totals, so the "second" labels are really
        // per-nanosecond figures. With no parses, both BigIntegers are zero, giving NaN as a
        // double rather than an exception.
        log.log(level ,new StringBuffer().append("      Parses/second: ").append(this.parseCount.doubleValue() / this.parseNanos.doubleValue()).toString());
        log.log(level ,new StringBuffer().append("      Seconds/parse: ").append(this.parseNanos.doubleValue() / this.parseCount.doubleValue()).toString());
        log.log(level ,new StringBuffer().append("               Runs: ").append(this.runCount).toString());
        log.log(level ,new StringBuffer().append(" Total running time: ").append(this.runNanos).toString());
        log.log(level ,new StringBuffer().append("        Runs/second: ").append(this.runCount.doubleValue() / this.runNanos.doubleValue()).toString());
        log.log(level ,new StringBuffer().append("        Seconds/run: ").append(this.runNanos.doubleValue() / this.runCount.doubleValue()).toString());
        // The last line repeats every total as one comma-separated record, with the description
        // escaped as a Java literal.
        String esc = StringConversion.javaEncode(srcDescrip ,true);
        log.log(level ,new StringBuffer().append(esc).append(',').append(this.parsedChars).append(',').append(this.producedChars).append(',').append(this.parseCount).append(',').append(this.parseNanos).append(',').append(this.runCount).append(',').append(this.runNanos).toString());}


    /**
     * A shallow copy is enough because BigInteger values are immutable and every update replaces
     * the field.
     */
    public Object clone(){
        try{return  super.clone();}
        catch(CloneNotSupportedException e){
            throw new InternalError("But Stats *is* Cloneable");}}}
