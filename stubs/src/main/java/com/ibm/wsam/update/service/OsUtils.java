/*
 * Stand-in for the update installer's OS helpers (IBM's installer framework, not to be had):
 * runs a command as a real process, with a timeout, and hands back its exit code and output lines.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OsUtils {
    /** A command argument; a secret one is masked wherever the command is shown. */
    public static class CmdArg {
        final String value;
        final boolean secret;

        public CmdArg(String value, boolean secret) {
            this.value = value;
            this.secret = secret;
        }

        public String toString() {
            return secret ? "********" : value;
        }
    }

    public static class CommandResult {
        public int returnCode;
        public List<String> stdOut;
        public List<String> stdErr;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static String getWasShellExt() {
        return isWindows() ? ".bat" : ".sh";
    }

    /** Runs the command (Strings and CmdArgs) in workDir (null: the current one); fails after timeoutMs. */
    public static CommandResult runCommand(List cmd, long timeoutMs, File workDir) throws UpdateException {
        List<String> args = new ArrayList<>();
        for (Object arg : cmd) {
            args.add(arg instanceof CmdArg ? ((CmdArg) arg).value : String.valueOf(arg));
        }
        System.err.println("[installer] run: " + cmd);
        File out = null;
        File err = null;
        try {
            out = File.createTempFile("cmd", ".out");
            err = File.createTempFile("cmd", ".err");
            Process process = new ProcessBuilder(args).directory(workDir)
                    .redirectOutput(out).redirectError(err).start();
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                throw new UpdateException("Command timed out after " + timeoutMs + " ms: " + cmd);
            }
            CommandResult result = new CommandResult();
            result.returnCode = process.exitValue();
            result.stdOut = Files.readAllLines(out.toPath(), Charset.defaultCharset());
            result.stdErr = Files.readAllLines(err.toPath(), Charset.defaultCharset());
            return result;
        } catch (IOException | InterruptedException e) {
            throw new UpdateException("Can't run {0}: {1}", cmd, e);
        } finally {
            if (out != null) {
                out.delete();
            }
            if (err != null) {
                err.delete();
            }
        }
    }
}
