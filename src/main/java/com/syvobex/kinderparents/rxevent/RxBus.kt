/*
 * Broadcasts any object to current subscribers through one shared subject; listen filters by
 * class, and earlier events are not replayed.
 */
package com.syvobex.kinderparents.rxevent

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val publisher: PublishSubject<Any> = PublishSubject.create()
    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }
}
