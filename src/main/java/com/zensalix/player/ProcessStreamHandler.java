/*
 * Drains one child-process stream on its own thread, collects every line and prints the collected
 * text to standard output once the stream ends, wrapped in tags named after the stream type. run
 * calls printStream, which calls formatStream, and each line is also logged at debug level as it
 * arrives.
 */
package com.zensalix.player;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;

/**
 * Reads a process stream on its own thread and prints its content
 * to standard output.
 */

class ProcessStreamHandler extends Thread {
    private InputStream is_;
    private String type_;

    public ProcessStreamHandler(InputStream stream, String streamType) {
        is_ = stream;
        type_ = streamType;
    }

    public void run() {
        printStream(is_, type_);
    }

    /**
     * Blocks until end of stream; for type stdout and lines a and b the result is
     * "<stdout>\na\nb\n</stdout>", and no lines give an empty string.
     */
    private String formatStream(InputStream stream, String streamType) {
        Logger logger = VFAgentUtil.getLogger();
        String results = null;
        try {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            String message = "";
            while ((line = br.readLine()) != null) {
                logger.logDebugInformation(streamType + " message line= " + line + "\n");
                message = message + line + "\n";
            }
            br.close();
            isr.close();

            if (message.length() > 0) {
                results = "<" + streamType + ">\n";
                results = results + message;
                results = results + "</" + streamType + ">";
            } else {
                results = "";
            }

            return results;
        } catch (ThreadDeath threadDeath) {
            return "";
        } catch (InterruptedIOException e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            results=results+baos.toString();
            logger.logDebugInformation("InterruptedIOException caught, Stream Type: "+streamType);
            logger.logDebugInformation(results);
            return "";
        } catch (Throwable e) {
            // Any other failure is reported inline as a Throwable element holding the stack trace.
            results = "<Throwable" + " type=" + streamType + " >\n";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            results=results+baos.toString();            
            results = results + "</Throwable>";
            return results;
        }
    }

    private void printStream(InputStream stream, String streamType) {
        String response = formatStream(stream, streamType);
        // An empty result still prints a blank line.
        System.out.println(response);
    }
}
