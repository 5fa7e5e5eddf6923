package network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns every error of a call into an ApiErrors.ApiError, so observers get one error type.
 */
public class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends T>> {
    @Override
    public ObservableSource<? extends T> apply(Throwable throwable) {
        if (throwable instanceof ApiErrors.ApiError) {
            return Observable.error(throwable);
        }
        ApiErrors.ApiError error = new ApiErrors.ApiError();
        error.code = -1;
        error.message = String.valueOf(throwable.getMessage());
        error.initCause(throwable);
        return Observable.error(error);
    }
}
