/*
 * Stand-in for the ffmpeg runner of the library com.github.a.a (g.a(Context) instance, a(n) load,
 * a(String[], f) execute, c() running, d() kill). The served Android build ships an Android-only ffmpeg binary
 * that cannot run on these machines, so this one runs the host's ffmpeg (Debian's, found on the PATH) with exactly
 * the arguments given, on a worker thread, and reports to the handler on the main thread.
 */
package com.github.a.a;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class g {
    private static g instance;
    private final Handler mainHandler;
    private volatile Task current;

    private g(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext());
        }
        return instance;
    }

    /** Load: checks that ffmpeg is on the PATH (else b_2), then that "ffmpeg -version" runs (n.d) or not (n.c). */
    public void a(n handler) throws a.b_2 {
        if (findOnPath() == null) {
            throw new a.b_2("no ffmpeg on the PATH");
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
                    handler.d();
                } else {
                    handler.c();
                }
            });
        }, "ffmpeg-load").start();
    }

    /** Execute: runs "ffmpeg args..."; one command at a time. */
    public void a(String[] args, f handler) throws a.a_2 {
        if (c()) {
            throw new a.a_2("an ffmpeg command is already running");
        }
        Task task = new Task(args, handler);
        current = task;
        new Thread(task, "ffmpeg").start();
    }

    /** Whether a command is running (until its end has been reported, or it is killed). */
    public boolean c() {
        return current != null;
    }

    /** Kills the running command: its process is destroyed and nothing more of it is reported. */
    public void d() {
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
        private final f handler;
        private Process process;
        private volatile boolean killed;

        Task(String[] args, f handler) {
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
            report(handler::a);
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
                    report(() -> handler.c(progressLine));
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
                    handler.b(result);
                } else {
                    handler.a(result);
                }
                handler.b();
            });
        }
    }
}
