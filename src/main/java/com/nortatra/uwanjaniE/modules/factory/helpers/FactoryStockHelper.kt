/*
 * Holds one process-wide ProductStock list in a companion object and emits the list on changeEvent
 * after every change. Entries are matched by equals through indexOf. Being a BehaviorSubject,
 * changeEvent hands new subscribers the latest list at once.
 */
package com.nortatra.uwanjaniE.modules.factory.helpers

import com.nortatra.uwanjaniE.structures.ProductStock
import io.reactivex.rxjava3.subjects.BehaviorSubject

class FactoryStockHelper {
	companion object{
		@JvmStatic
		var stock:ArrayList<ProductStock> = ArrayList()
			set(value) {
				field = value
				notifyObservers()
			}

		@JvmStatic
		val changeEvent = BehaviorSubject.create<ArrayList<ProductStock>>()

		@JvmStatic
		fun init(refresh:Boolean=false) {
			if(refresh){
				stock = ArrayList()
			}
		}

		@JvmStatic
		fun addStock(stock:ProductStock,addToCurrentStock:Boolean=true):Boolean{
			val index = this.stock.indexOf(stock)
			return if(index > -1){
				val prod = this.stock[index]
				// Merge the added quantity into the entry already in the list
				this.stock[index] = (if(addToCurrentStock) {
					// The stored object is changed in place: 5 already listed plus 3 passed in
					// leaves it at 8, and the passed object is not kept.
					prod.also {
						it.currentStock = prod.currentStock+stock.currentStock
					}
				}else stock)
				notifyObservers()
				true
			}else{
				this.stock.add(stock)
				notifyObservers()
				true
			}
		}

		@JvmStatic
		fun updateStock(stock:ProductStock,addIfNotExist:Boolean=true):Boolean{
			val index = this.stock.indexOf(stock)
			return if(index > -1){
				// Replaces the match outright, with no summing of quantities.
				this.stock[index] = stock
				notifyObservers()
				true
			}else if(addIfNotExist){
				this.stock.add(stock)
				notifyObservers()
				true
			}else{
				true
			}
		}

		@JvmStatic
		fun deleteStock(stock: ProductStock){
			this.stock.remove(stock)
			notifyObservers()
		}

		@JvmStatic
		fun clearStock(){
			this.stock.clear()
			notifyObservers()
		}

		@JvmStatic
		private fun notifyObservers(){
			changeEvent.onNext(this.stock)
		}
	}
}
