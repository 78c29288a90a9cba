/*
 * Permission and image helpers. registerPermissions wraps the multiple-permissions contract and
 * reports true only when the result is non-empty and every entry was granted; e.g. CAMERA granted
 * with storage denied gives false. The camera and gallery helpers launch their intents only on
 * true. A photo goes to a fixed capture.jpg in ImageFileHelper's directory, shared through the
 * package's ".fileprovider" authority. launchCrop then requests a square crop written to a new
 * file.
 */
package com.cylenor.ktx

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import util.ImageFileHelper
import java.io.File

/** 请求一组权限，全部授予时回调 true */
fun ComponentActivity.registerPermissions(callback: (Boolean) -> Unit): ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        callback(result.isNotEmpty() && result.values.all { it })
    }

/** 拍照与相册需要的权限 */
fun getPermissions(): Array<String> = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/** 拍照原图，经 FileProvider 交给相机与裁剪 */
private fun captureUri(context: Context): Uri = FileProvider.getUriForFile(
    context, context.packageName + ".fileprovider", File(ImageFileHelper.getDirectory(context) + "capture.jpg")
)

/** 授权后打开相机 */
fun registerCameraPermission(activity: ComponentActivity, captureLauncher: ActivityResultLauncher<Intent>) =
    activity.registerPermissions { granted ->
        if (granted) {
            // EXTRA_OUTPUT makes the camera write the full photo to the capture uri, replacing any
            // earlier capture. The write grant lets the camera app write through that FileProvider
            // uri.
            captureLauncher.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri(activity))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            )
        }
    }

/** 授权后打开相册 */
fun registerGalleryPermission(activity: ComponentActivity, galleryLauncher: ActivityResultLauncher<Intent>) =
    activity.registerPermissions { granted ->
        if (granted) {
            // Picks from the external images collection, limited to image types.
            galleryLauncher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"))
        }
    }

/** 裁剪刚拍的照片 */
fun Activity.launchCaptureCrop(cropLauncher: ActivityResultLauncher<Intent>) = launchCrop(captureUri(this), cropLauncher)

/** 裁剪为正方形，输出到 ImageFileHelper.createImageFile */
fun Activity.launchCrop(source: Uri, cropLauncher: ActivityResultLauncher<Intent>) {
    // Aspect 1:1 with outputX and outputY of 300 asks for a 300×300 square. return-data false
    // means the result is the file at EXTRA_OUTPUT, not a bitmap in the result intent. The read
    // grant lets the crop app read a content uri source such as the capture uri.
    cropLauncher.launch(
        Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
            .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
            .putExtra("outputX", 300).putExtra("outputY", 300).putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageFileHelper.createImageFile(this)))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}
