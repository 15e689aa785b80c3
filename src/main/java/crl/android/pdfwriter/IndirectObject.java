package crl.android.pdfwriter;

/**
 * A numbered PDF object ("n 0 obj ... endobj") whose content is a dictionary.
 */
public class IndirectObject {

	protected int mNumber;

	protected StringBuilder mDictionaryContent = new StringBuilder();

	public IndirectObject(int i_Number) {
		mNumber = i_Number;
	}

	public void addDictionaryContent(String i_Content) {
		// Appended as given, so each entry must bring its own spacing and line breaks.
		mDictionaryContent.append(i_Content);
	}

	@Override
	public String toString() {
		// The generation is always 0; for example, number 3 gives "3 0 obj\n<<\n...>>\nendobj\n".
		return mNumber + " 0 obj\n<<\n" + mDictionaryContent + ">>\nendobj\n";
	}
}
