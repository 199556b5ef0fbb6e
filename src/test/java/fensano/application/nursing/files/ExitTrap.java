package fensano.application.nursing.files;

import java.security.Permission;

/**
 * Stands where the process ends: the app restarts itself with System.exit after it has copied a
 * database in place. run() lets the job go up to that exit, stops it there (as an Error, which the
 * app's own catch (Exception) blocks let through) and returns its status.
 */
final class ExitTrap extends Error {
    final int status;

    private ExitTrap(int status) {
        super("System.exit(" + status + ")");
        this.status = status;
    }

    /** Runs the job; returns the status the app exited with, or throws if it did not exit. */
    @SuppressWarnings("removal")
    static int run(Runnable job) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrap(status);
            }
        });
        try {
            job.run();
        } catch (RuntimeException | Error e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitTrap) {
                    return ((ExitTrap) cause).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        throw new AssertionError("the app did not restart");
    }
}
