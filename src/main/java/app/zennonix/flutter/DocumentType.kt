package app.zennonix.flutter

/**
 * The document types a preview serves, by ordinal: PDF and office previews are handed off at the
 * endpoint, images and texts are fetched. [key] is Flutter's documentType (and the prefix of the
 * fetch error code), [label] names the type in logs and error details, and [pathSegment] is the
 * path segment of the type's preview endpoint on the document host.
 */
enum class DocumentType(val key: String, @JvmField val label: String, val pathSegment: String) {
    PDF("pdf", "PDF", "pdfviewer"),
    OFFICE("office", "Office", "officeviewer"),
    IMAGE("image", "Image", "imageviewer"),
    TEXT("text", "Text", "textviewer");

    val tag: String get() = label
}
