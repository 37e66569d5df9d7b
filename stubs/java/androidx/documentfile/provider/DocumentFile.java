// Stand-in for androidx DocumentFile: a document of a granted tree, read and written through DocumentsContract.
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class DocumentFile {
    private final DocumentFile parent;
    private final Context context;
    private final Uri uri;

    private DocumentFile(DocumentFile parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public static DocumentFile fromSingleUri(Context context, Uri uri) {
        return new DocumentFile(null, context, uri);
    }

    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
            return created == null ? null : new DocumentFile(this, context, created);
        } catch (Exception e) {
            return null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public DocumentFile getParentFile() {
        return parent;
    }

    public String getName() {
        return query(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public boolean isDirectory() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(query(DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    /**
     * Unlike androidx, this stub checks no URI permission, and any non-null MIME type counts as
     * readable.
     */
    public boolean canRead() {
        return query(DocumentsContract.Document.COLUMN_MIME_TYPE) != null;
    }

    /**
     * There is also no permission check here, and the MIME type is not weighed, so either flag
     * alone grants writing, unlike androidx.
     */
    public boolean canWrite() {
        String flags = query(DocumentsContract.Document.COLUMN_FLAGS);
        return flags != null && (Integer.parseInt(flags) & (DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE
                | DocumentsContract.Document.FLAG_SUPPORTS_WRITE)) != 0;
    }

    public DocumentFile[] listFiles() {
        List<DocumentFile> files = new ArrayList<>();
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        try (Cursor cursor = context.getContentResolver().query(children,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                files.add(new DocumentFile(this, context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files.toArray(new DocumentFile[0]);
    }

    private String query(String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
