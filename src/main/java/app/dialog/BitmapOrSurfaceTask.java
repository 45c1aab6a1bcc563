/*
 * Runnable that either hands a bitmap to an AlertDialogHelper or switches a SurfaceRenderer's
 * codec output to a given Surface, as chosen by the constructor.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.autochips.carplayapp.R;
import com.example.autoservice.SurfaceRenderer;
import app.device.AlertDialogHelper;

public final class BitmapOrSurfaceTask implements Runnable {
	public final int taskType;
	public final Object target;
	public final Object value;

	@Override
	public final void run() {
		switch (taskType)
		{
		case 0:
			{
				AlertDialogHelper h = (AlertDialogHelper) target;
				Bitmap bitmap = (Bitmap) value;
				// The bitmap is stored even when the dialog is hidden or the bitmap is null. The
				// image view changes only for a shown dialog and a non-null bitmap.
				h.imageBitmap = bitmap;
				if (h.shown && bitmap != null)
				{
					ImageView iv = (ImageView) h.dialog.findViewById(R.id.image_main);
					iv.setImageBitmap(h.imageBitmap);
					iv.setVisibility(View.VISIBLE);
				}
				break;
			}
		default:
			{
				SurfaceRenderer h = (SurfaceRenderer) target;
				Surface surface = (Surface) value;
				// CleanupTask's renderer case later points the codec back at the image reader
				// surface.
				h.codec.setOutputSurface(surface);
				break;
			}
		}
	}

	public BitmapOrSurfaceTask(SurfaceRenderer h, Surface surface) {
		taskType = 1;
		target = h;
		value = surface;
	}

	public BitmapOrSurfaceTask(AlertDialogHelper h, Bitmap bitmap) {
		taskType = 0;
		target = h;
		value = bitmap;
	}
}
