// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): the camera. It offers
// a front and a back lens with a few picture resolutions and takes plain solid-colour pictures,
// one colour per lens, which CameraView also shows while the camera runs.
package io.fotoapparat

import android.content.Context
import android.graphics.Color
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

class Fotoapparat(
    context: Context,
    private val view: CameraView,
    lensPosition: LensPositionSelector,
    scaleType: ScaleType,
    cameraConfiguration: CameraConfiguration
) {

    private var lens: LensPosition = select(lensPosition)
    private var resolution: Resolution = select(cameraConfiguration)
    private var started = false

    fun start() {
        started = true
        view.setBackgroundColor(colorOf(lens))
    }

    fun stop() {
        started = false
        view.setBackgroundColor(Color.BLACK)
    }

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        lens = select(lensPosition)
        resolution = select(cameraConfiguration)
        if (started) view.setBackgroundColor(colorOf(lens))
    }

    fun takePicture(): PhotoResult = PhotoResult(resolution, colorOf(lens))

    private fun select(selector: LensPositionSelector): LensPosition =
        LENSES.selector() ?: throw IllegalStateException("No camera matches the lens selector")

    private fun select(configuration: CameraConfiguration): Resolution =
        RESOLUTIONS.(configuration.pictureResolution)()
            ?: throw IllegalStateException("No picture resolution matches the selector")

    private fun colorOf(lens: LensPosition): Int =
        if (lens == LensPosition.Front) Color.rgb(158, 158, 158) else Color.rgb(97, 97, 97)

    private companion object {
        val LENSES = listOf(LensPosition.Front, LensPosition.Back)
        val RESOLUTIONS = listOf(Resolution(640, 480), Resolution(1280, 960), Resolution(1920, 1440))
    }
}
