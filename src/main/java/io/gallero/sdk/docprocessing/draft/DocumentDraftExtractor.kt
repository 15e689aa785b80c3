package io.gallero.sdk.docprocessing.draft

/** Groups pages into document drafts; an app may hand its own to GalleroSDKInitializer. */
interface DocumentDraftExtractor
