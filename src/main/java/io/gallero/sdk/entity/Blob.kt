/*
 * Pairs a local file path with a remote path and gives the pair value semantics: two instances are
 * equal only when both paths match.
 */
package io.gallero.sdk.entity

class Blob(val localPath: String, val remotePath: String) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val blob = o as Blob
        return if (localPath != blob.localPath) false else remotePath == blob.remotePath
    }

    override fun hashCode(): Int {
        var result = localPath.hashCode()
        // The multiplier 31 makes the hash order-sensitive, so swapping the two paths usually
        // gives a different hash.
        result = 31 * result + remotePath.hashCode()
        return result
    }

    override fun toString(): String {
        return "Blob{" +
                "localPath='" + localPath + "'" +
                ", remotePath='" + remotePath + "'" +
                "}"
    }
}
