/*
 * Stand-in for the ffmpeg runner of the library com.github.hiteshsondhi88.libffmpeg (getInstance, loadBinary,
 * execute, isFFmpegCommandRunning, killRunningProcesses). The served Android build ships an Android-only ffmpeg
 * binary that cannot run on these machines, so this one runs the host's ffmpeg (Debian's, found on the PATH) with
 * exactly the arguments given, on a worker thread, and reports to the handler on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler;
    private volatile Task current;

    private FFmpeg(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg(context.getApplicationContext());
        }
        return instance;
    }

    /** Checks that ffmpeg is on the PATH (else FFmpegNotSupportedException), then that "ffmpeg -version" runs or not. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (findOnPath() == null) {
            throw new FFmpegNotSupportedException("no ffmpeg on the PATH");
        }
        new Thread(() -> {
            boolean runs;
            try {
                Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                process.getInputStream().readAllBytes();
                runs = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                runs = false;
            }
            boolean loaded = runs;
            mainHandler.post(() -> {
                if (loaded) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            });
        }, "ffmpeg-load").start();
    }

    /** Runs "ffmpeg args..."; one command at a time. */
    public void execute(String[] args, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // An empty args array passes here and starts a run of bare ffmpeg, reported like any other
        // run; the library's execute throws IllegalArgumentException for an empty command.
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        Task task = new Task(args, handler);
        current = task;
        new Thread(task, "ffmpeg").start();
    }

    /** Whether a command is running (until its end has been reported, or it is killed). */
    public boolean isFFmpegCommandRunning() {
        return current != null;
    }

    /** Kills the running command: its process is destroyed and nothing more of it is reported. */
    public void killRunningProcesses() {
        Task task = current;
        current = null;
        if (task != null) {
            task.kill();
        }
    }

    private static File findOnPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    private final class Task implements Runnable {
        private final String[] args;
        private final ExecuteBinaryResponseHandler handler;
        private Process process;
        private volatile boolean killed;

        Task(String[] args, ExecuteBinaryResponseHandler handler) {
            this.args = args;
            this.handler = handler;
        }

        synchronized void kill() {
            killed = true;
            if (process != null) {
                process.destroyForcibly();
            }
        }

        /** Posts to the main thread; dropped there if the command has been killed meanwhile. */
        private void report(Runnable report) {
            mainHandler.post(() -> {
                if (!killed) {
                    report.run();
                }
            });
        }

        @Override
        public void run() {
            report(handler::onStart);
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.addAll(List.of(args));
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process started;
                synchronized (this) {
                    if (killed) {
                        return;
                    }
                    started = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process = started;
                }
                // No input: an overwrite question (output exists, no -y) is answered "no".
                started.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    String progressLine = line;
                    report(() -> handler.onProgress(progressLine));
                }
                success = started.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e).append('\n');
                success = false;
            }
            String result = output.toString();
            boolean succeeded = success;
            report(() -> {
                current = null;
                if (succeeded) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }
    }
}
