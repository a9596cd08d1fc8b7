/*
 * Stand-in for stetho_realm's RealmInspectorModulesProvider (not served here). The Realm
 * stand-in has no inspector of its own, so this hands on Stetho's default inspector modules.
 */
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

import java.util.regex.Pattern;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {
    private final Context context;

    private RealmInspectorModulesProvider(Context context) {
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        return Stetho.defaultInspectorModulesProvider(context).get();
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores its argument, as withMetaTables and withLimit do; stetho_realm's provider uses
         * these settings to choose which Realm files and rows to show.
         */
        public Builder databaseNamePattern(Pattern databaseNamePattern) {
            return this;
        }

        public Builder withMetaTables() {
            return this;
        }

        public Builder withLimit(long limit) {
            return this;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider(context);
        }
    }
}
