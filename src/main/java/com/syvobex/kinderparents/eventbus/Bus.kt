/*
 * Shares one PublishSubject; listeners filtered by class receive only events published after they
 * subscribe.
 */
package com.syvobex.kinderparents.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object Bus {
    private val publisher: PublishSubject<Any> = PublishSubject.create()

    fun publish(event: Any) = publisher.onNext(event)

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
