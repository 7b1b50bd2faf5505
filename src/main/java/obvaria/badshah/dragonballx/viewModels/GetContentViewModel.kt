/*
 * Holds LiveData that observers watch for the results of two network calls made through
 * BasicApiService. Each call subscribes on the io scheduler and passes through the injected
 * schedulers' transformer. A success posts to that call's own LiveData, while a failure in either
 * call posts its message to the shared errorMessage.
 */
package obvaria.badshah.dragonballx.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import okhttp3.ResponseBody

import obvaria.badshah.dragonballx.apiUtility.BasicApiService
import obvaria.badshah.dragonballx.apiUtility.RxSingleSchedulers
import obvaria.badshah.dragonballx.models.diggiboxFileResponseModel.DiggiboxFileResponse

class GetContentViewModel(val apiService: BasicApiService, val schedulers: RxSingleSchedulers): ViewModel() {
    /**
     * postValue is used in the callbacks because it may be called from any thread, unlike
     * setValue.
     */
    val dataResponse = MutableLiveData<ResponseBody>()
    val linkResponse = MutableLiveData<DiggiboxFileResponse>()
    val errorMessage = MutableLiveData<String>()

    fun getfinalUrl(url: String){
        apiService.confirmUrl(url)
            .subscribeOn(Schedulers.io())
            .compose(schedulers.applySchedulers())
            .subscribe({
                dataResponse.postValue(it)
            },{
                // Both requests share errorMessage, so an observer cannot tell which call failed,
                // and a throwable without a message posts null.
                errorMessage.postValue(it.message)
            })
    }

    /**
     * The header and DataMap are passed through unchanged to the service call of the same name.
     */
    fun hitUrlToRectifyDigibox(url : String, header : String, DataMap: HashMap<String,Any>) {
        apiService.hitUrlToRectifyDigibox(url,header,DataMap)
            .subscribeOn(Schedulers.io())
            .compose(schedulers.applySchedulers())
            .subscribe({
                linkResponse.postValue(it)
            },{
                errorMessage.postValue(it.message)
            })


    }
}
