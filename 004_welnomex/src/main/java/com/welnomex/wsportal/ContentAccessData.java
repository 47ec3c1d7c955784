/*
 * Times four kinds of content access separately, keeping a call count and summed wall-clock
 * milliseconds for each. A caller takes a stamp from startTimer, then passes one of the four byte
 * ids with that stamp to endTimer, which picks the matching counter pair; ids outside the four are
 * logged and dropped. clear zeroes all eight totals, and toString lists them on separate lines.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

public class ContentAccessData
{
    public static final String COPYRIGHT =

    "Licensed Materials - Property of Examplesoft\n\n" + "\n(C) Copyright Examplesoft 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n"
            + "@(#)07   1.5   ppe.probe/src/java/com/welnomex/wsportal/ContentAccessData.java, am_ppe.probe, itcam6, 20060328161513 6/30/05 20:32:35\n";

    /**
     * Each count/total pair belongs to one method id below and is changed only by endTimer and
     * clear.
     */
    int getInputStreamCount = 0;
    long getInputStreamTotalTime = 0;
    int getMarkupCount = 0;
    long getMarkupTotalTime = 0;
    int getURLCount = 0;
    long getURLTotalTime = 0;
    int includeCount = 0;
    long includeTotalTime = 0;
    /**
     * Only stored and returned by isEnabled; the timing methods do not consult it.
     */
    boolean enabled = false;

    /**
     * Ids passed to endTimer; each must stay distinct, since case labels in one switch cannot
     * repeat and the switch picks a counter pair by exact value.
     */
    public final static byte GET_INPUTSTREAM = 0x15;
    public final static byte GET_MARKUP = 0x16;
    public final static byte GET_URL = 0x17;
    public final static byte INCLUDE = 0x18;

    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public long startTimer()
    {
        return System.currentTimeMillis();
    }

    /**
     * Elapsed time is measured at this call, so a start of 2000 ended at 2075 under GET_MARKUP
     * adds 75 to getMarkupTotalTime and 1 to getMarkupCount.
     */
    public void endTimer(byte methodId, long start)
    {
        switch (methodId)
        {
            case GET_INPUTSTREAM:
            {
                this.getInputStreamCount++;
                this.getInputStreamTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case GET_MARKUP:
            {
                this.getMarkupCount++;
                this.getMarkupTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case GET_URL:
            {
                this.getURLCount++;
                this.getURLTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case INCLUDE:
            {
                this.includeCount++;
                this.includeTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            // Unknown id: no counter changes, and the id's numeric value goes to ProbeLogger under
            // a message key.
            default:
            {
                ProbeLogger.getInstance().writeLog(-1,
                        "PROBE_WSPORTAL_CONTENTACCESSDATA_ENDTIMER", new Object[]
                        { String.valueOf(methodId) });
            }
        }
    }

    /**
     * The enabled flag is left as it was.
     */
    public void clear()
    {
        this.getInputStreamCount = 0;
        this.getInputStreamTotalTime = 0;
        this.getMarkupCount = 0;
        this.getMarkupTotalTime = 0;
        this.getURLCount = 0;
        this.getURLTotalTime = 0;
        this.includeCount = 0;
        this.includeTotalTime = 0;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("com.welnomex.wsportal.ContentAccessData:");
        buf.append("\ngetInputStreamCount=");
        buf.append(this.getInputStreamCount);
        buf.append("\ngetInputStreamTotalTime=");
        buf.append(this.getInputStreamTotalTime);
        buf.append("\ngetMarkupCount=");
        buf.append(this.getMarkupCount);
        buf.append("\ngetMarkupTotalTime=");
        buf.append(this.getMarkupTotalTime);
        buf.append("\ngetURLCount=");
        buf.append(this.getURLCount);
        buf.append("\ngetURLTotalTime=");
        buf.append(this.getURLTotalTime);
        buf.append("\nincludeCount=");
        buf.append(this.includeCount);
        buf.append("\nincludeTotalTime=");
        buf.append(this.includeTotalTime);

        return buf.toString();
    }
}
