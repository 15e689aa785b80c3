package io.gallero.nfcscanner.passport

/** Fields of a passport chip's data group 2, the record of the face image. */
enum class NFCDatagroupDG2FieldName {
    NumberOfImages, Version, LengthOfRecord, NumberOfFacialImages, FacialRecordDataLength, NumberOfFeaturePoints,
    Gender, EyeColor, HairColor, FeatureMask, Expression, PoseAngle, PoseAngleUncertainty, FaceImageType,
    ImageDataType, ImageWidth, ImageHeight, ImageColorspace, SourceType, DeviceType, Quality
}
