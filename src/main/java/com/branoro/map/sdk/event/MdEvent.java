package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Collection;

/**
 * EventBus events of the module SDK.
 */
public class MdEvent {

    public enum Status {
        Success, Fail
    }

    /** The module list changed; screens reload it from the database. */
    public static class RefreshModuleEvent {
    }

    /** Modules were removed from the favorites; error is null on success. */
    public static class ModuleDeleteEvent {
        public final Collection<ModuleInfo> modules;
        public final boolean success;
        public final Throwable error;

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, boolean success) {
            this.modules = modules;
            this.success = success;
            this.error = null;
        }

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, Throwable error) {
            this.modules = modules;
            this.success = false;
            this.error = error;
        }
    }

    /**
     * Progress of the app update download: Integer.MIN_VALUE failed, -1 unknown, 0 to 100 percent,
     * above 100 complete.
     */
    public static class RefreshAppUpdateProgressEvent {
        private final int progress;
        private final String path;
        private final String xMd5;

        public RefreshAppUpdateProgressEvent(int progress, String path, String xMd5) {
            this.progress = progress;
            this.path = path;
            this.xMd5 = xMd5;
        }

        public RefreshAppUpdateProgressEvent(Throwable e) {
            this(Integer.MIN_VALUE, null, null);
        }

        public int getProgress() {
            return progress;
        }

        public String getPath() {
            return path;
        }
    }
}
