/*
 * Converts each given image to a .heic file in the images directory with an RxJava pipeline. The
 * shared source registers each path on the main thread, a second branch runs the conversion on the
 * io scheduler, and zip pairs each source/target pair with its result. Each result marks its task
 * done, is dropped after cancellation, and updates progress on the main thread. A stream error
 * ends in finishWithError, normal completion in finishWithSuccess, and onDestroy disposes the
 * subscription.
 */
package luma.hevc.heif.image.viewer.converter.service;

import androidx.core.util.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.Analytics;

import org.apache.commons.io.FilenameUtils;

public class HeicEncoderService extends BaseConversionService {
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override
  void startConversion(String[] imagePaths) {
    startEncoding(imagePaths);
  }

  @Override
  protected String getTaskName() {
    return "BULK_ENCODE";
  }

  private String getHeicPath(String pathToJpeg) {
    // e.g. "/dcim/IMG_1.jpg" becomes "IMG_1.heic" under ImageListing.getImagesDirectory().
    String fileName = FilenameUtils.getBaseName(pathToJpeg) + ".heic";
    return FilenameUtils.concat(ImageListing.getImagesDirectory(), fileName);
  }

  @Override
  public void onDestroy() {
    disposables.dispose();
    super.onDestroy();
  }

  private void startEncoding(String[] imagePaths) {
    // create source observable for jpeg
    Observable<Pair<String, String>> jpegSourceFlow = Observable.fromArray(imagePaths)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(path -> {
          addTask(path);
        })
        .map(path -> {
          return new Pair<>(path, getHeicPath(path));
        })
        .share();

    // pairs each source/target path pair with its conversion result
    Observable<Boolean> isFinished = Observable.zip(jpegSourceFlow,
            jpegSourceFlow
                .observeOn(Schedulers.io())
                .doOnNext(paths -> {
                  Logger.logError(HeicEncoderService.class, String.format("CONVERSION Start: %s", paths));
                })
                .flatMap(paths -> Observable.fromCallable(
                    () -> HeifImageDecoder.convertToHeicFile(paths.first, paths.second))),
            Pair::new)
        .doOnNext(result -> {
          String resultMessage = result.second
              ? "CONVERSION END: %s converted successfully"
              : "CONVERSION: %s not converted";

          Logger.logError(HeicEncoderService.class, String.format(resultMessage, result.first.first));
        })
        .map(taskResult -> markTaskDone(taskResult.first.first))
        .filter(taskResult -> {
          return !cancelled.get();
        })
        .filter(taskResult -> taskResult)
        .observeOn(AndroidSchedulers.mainThread());

    final Disposable presenterSubscription = isFinished.subscribe(success -> {
      // Reports completed items, not the next one: with 2 of 5 done this shows 2 of 5.
      updateProgress(getCompletedCount(), getTotalCount());
    }, error -> {
      finishWithError();
      Map<String, String> params = new HashMap<>();
      params.put("Error message", error.getMessage());
      Analytics.getInstance().logEvent("ERROR_BULK_ENCODE", params);
    }, this::finishWithSuccess);
    disposables.add(presenterSubscription);
  }
}
