package io.gallero.barcodescanner.model.aamva

/**
 * Reads the AAMVA driver-licence / ID-card format from a PDF417 payload: "@", the data element
 * separator, the record separator and the segment terminator, the file type ("ANSI " or "AAMVA"),
 * the issuer id (6 digits), the AAMVA version (2), the jurisdiction version (2, absent in version
 * 01), the number of entries (2), then per entry a subfile designator: type (2), offset (4) and
 * length (4). Each subfile starts with its type and holds elements made of a three-letter id and
 * a value, split by the data element separator and ended by the segment terminator.
 */
object AAMVADocumentParser {

    @JvmStatic
    fun parse(text: String): AAMVADocument? {
        // 19 is the shortest header possible with version 01: 17 characters up to and including
        // the version, plus 2 for the entry count.
        if (text.length < 19 || text[0] != '@') return null
        val fileType = text.substring(4, 9)
        if (fileType != "ANSI " && fileType != "AAMVA") return null
        val elementSeparator = text[1]
        val segmentTerminator = text[3]
        val version = text.substring(15, 17)
        var pos = 17
        // From version 02 on, the jurisdiction version takes two more characters, which moves the
        // entry count to positions 19 and 20.
        val jurisdictionVersion = if (version == "01") "" else text.substring(pos, pos + 2).also { pos += 2 }
        // minOf keeps a short text from throwing; a missing or non-numeric count returns null.
        val entries = text.substring(pos, minOf(pos + 2, text.length)).toIntOrNull() ?: return null
        pos += 2
        // Each designator is 10 characters long; for example, version 08 with 2 entries ends the
        // header at 21 + 20 = 41.
        val headerEnd = pos + entries * 10
        if (headerEnd > text.length) return null
        val subfiles = (0 until entries).map { i ->
            val designator = text.substring(pos + i * 10, pos + i * 10 + 10)
            val type = designator.substring(0, 2)
            // An unreadable offset or length counts as 0.
            val offset = designator.substring(2, 6).toIntOrNull() ?: 0
            val length = designator.substring(6, 10).toIntOrNull() ?: 0
            // Some issuers count the offset off by a few characters: then the type is looked up.
            val start = if (text.startsWith(type, offset)) offset else text.indexOf(type, headerEnd)
            // The two type characters are skipped, and the end is held between the body's start
            // and the end of the text, so a wrong length never throws.
            val body = if (start < 0) "" else text.substring(start + 2, (start + length).coerceIn(start + 2, text.length))
            // Elements shorter than an id are dropped; each field keeps both its trimmed value and
            // its raw one.
            val fields = body.substringBefore(segmentTerminator).split(elementSeparator)
                .filter { it.length >= 3 }
                .map { element ->
                    val id = element.substring(0, 3)
                    val raw = element.substring(3)
                    AAMVADocumentSubfileField(AAMVARecordFieldType.getByCode(id), id, raw.trim(), raw)
                }
            AAMVADocumentSubfile(type, designator, fields)
        }
        return AAMVADocument(
            headerRawString = text.substring(0, headerEnd),
            fileType = fileType,
            issuerIdentificationNumber = text.substring(9, 15),
            AAMVAVersionNumber = version,
            jurisdictionVersionNumber = jurisdictionVersion,
            numberOfEntries = entries,
            subfiles = subfiles
        )
    }
}
