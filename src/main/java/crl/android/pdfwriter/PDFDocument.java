package crl.android.pdfwriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of a PDF document: hands out numbered indirect objects and keeps the included ones
 * in order.
 */
public class PDFDocument {

	protected int mObjectNumber = 0;

	protected List<IndirectObject> mBody = new ArrayList<>();

	public IndirectObject newIndirectObject() {
		// Pre-increment, so numbers start at 1; PDF object 0 is reserved.
		return new IndirectObject(++mObjectNumber);
	}

	public void includeIndirectObject(IndirectObject i_IndirectObject) {
		// Only included objects are written, in the order they were included; a numbered object
		// that is never included is left out.
		mBody.add(i_IndirectObject);
	}

	@Override
	public String toString() {
		StringBuilder body = new StringBuilder();
		for (IndirectObject object : mBody) {
			body.append(object);
		}
		return body.toString();
	}
}
