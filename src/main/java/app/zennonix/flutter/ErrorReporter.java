/*
 * Reports a preview failure to the Flutter caller once, then tears the preview down on the main
 * thread. The started flag decides which call does the reporting. The first invoke logs the stage,
 * builds a details map and sends an error result. Every later invoke only schedules the teardown,
 * and that teardown itself runs at most once.
 */
package app.zennonix.flutter;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class ErrorReporter implements Function0 {
    public final DocumentPreview preview;
    public final String stage;
    public final Integer status;
    public final String mimeType;
    public final Exception exception;
    public final String errorCode;

    public ErrorReporter(DocumentPreview preview, String stage, Integer status, String mimeType, Exception exception, String errorCode) {
        this.preview = preview;
        this.stage = stage;
        this.status = status;
        this.mimeType = mimeType;
        this.exception = exception;
        this.errorCode = errorCode;
    }

    @Override
    public final Object invoke() {
        DocumentPreview preview = this.preview;
        // compareAndSet makes this path answer the result at most once, even if several failures
        // race to report.
        if(preview.started.compareAndSet(false, true)) {
            String mimeType = this.mimeType;
            String mimeCategory = DocumentPreview.mimeCategory(mimeType);
            DocumentPreview.logStage(preview, this.stage, this.status, mimeCategory, null, null, null, this.exception);
            // Example: stage "download", status 404 and no exception give no errorClass, so the
            // reply carries type, stage and status, plus mimeCategory when that is non-null.
            Map details = MapsKt.mapOf(TuplesKt.to("type", preview.type.label), TuplesKt.to("stage", this.stage), TuplesKt.to("status", this.status), TuplesKt.to("mimeCategory", DocumentPreview.mimeCategory(mimeType)), TuplesKt.to("errorClass", this.exception == null ? null : this.exception.getClass().getSimpleName()));
            // Only non-null details are sent back
            LinkedHashMap filteredDetails = new LinkedHashMap();
            for(Object entry: details.entrySet()) {
                if(((Map.Entry)entry).getValue() != null) {
                    filteredDetails.put(((Map.Entry)entry).getKey(), ((Map.Entry)entry).getValue());
                }
            }
            preview.result.error(this.errorCode, "Unable to preview document", filteredDetails);
            // Teardown is posted as PreviewTask kind 0, which disconnects, deletes the cache file
            // and removes the views.
            preview.runOnMain(new PreviewTask(preview, 0));
        }
        else {
            preview.runOnMain(new PreviewTask(preview, 0));
        }
        return Unit.INSTANCE;
    }
}
