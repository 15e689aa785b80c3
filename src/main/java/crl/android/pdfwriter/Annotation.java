/*
 * Builds a PDF annotation of subtype Text as an indirect object. The constructor gets a new object
 * from the PDFDocument, includes it in the document, and writes its dictionary. getIndirectObject
 * then returns that object to callers.
 */
package crl.android.pdfwriter;

import android.graphics.Rect;

public class Annotation {

	protected String mText;

	protected Rect mRect;

	protected PDFDocument mDocument;

	protected IndirectObject mIndirectObject;

	public Annotation(String i_Text, Rect i_Rect, PDFDocument i_Document) {
		mText = i_Text;
		mRect = i_Rect;
		mDocument = i_Document;

		mIndirectObject = mDocument.newIndirectObject();
		mDocument.includeIndirectObject(mIndirectObject);

		// The Rect becomes "left top right bottom" inside the array. The text is escaped so that
		// it stays a single literal string.
		mIndirectObject.addDictionaryContent(" /Type /Annot\n"
												+" /Subtype /Text\n"
												+" /Rect ["+mRect.flattenToString()+"]\n"
												+" /Contents ("+escapeText(mText)+")\n");
	}

	public IndirectObject getIndirectObject() {
		return mIndirectObject;
	}

	// Escapes the characters that would end or alter a PDF literal string
	private static String escapeText(String text) {
		// Backslashes are doubled first, so that the backslashes added before parentheses are not
		// doubled again. For example, a(b\c becomes a\(b\\c. A null text becomes "null".
		return String.valueOf(text).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}
}
