/*
 * Keeps a shared, process-wide ProductInventoryStock list for an order and emits the whole list on
 * changeEvent after each add, update, delete, clear or reassignment. Matching relies on the stock
 * type's equals through indexOf. init ignores its context, and only refresh=true resets the list.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory

import android.content.Context
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock
import io.reactivex.rxjava3.subjects.BehaviorSubject

class FactoryInventoryStockOrderHelper {
	companion object{
		@JvmStatic
		var stock:ArrayList<ProductInventoryStock> = ArrayList()
			set(value) {
				field = value
				notifyObservers()
			}

		val changeEvent = BehaviorSubject.create<ArrayList<ProductInventoryStock>>()

		@JvmStatic
		fun init(context:Context,refresh:Boolean=false) {
			if(refresh){
				stock = ArrayList()
			}
		}

		@JvmStatic
		fun addStock(stock: ProductInventoryStock,addToCurrentStock:Boolean=true):Boolean{
			val index = this.stock.indexOf(stock)
			return if(index > -1){
				val item = this.stock[index]
				// Merge the added quantity into the entry already in the list
				this.stock[index] = if(addToCurrentStock) {
					// Merging changes the object already listed, so every holder of that reference
					// sees the sum, for example 2 plus 4 gives 6.
					item.also { s ->
						s.currentStock = item.currentStock+stock.currentStock
					}
				}else stock
				notifyObservers()
				true
			}else{
				this.stock.add(stock)
				notifyObservers()
				true
			}
		}

		@JvmStatic
		fun updateStock(stock: ProductInventoryStock,addIfNotExist:Boolean=true):Boolean{
			val index = this.stock.indexOf(stock)
			// A match is replaced by the passed object; with addIfNotExist false a missing entry
			// is not added, yet the call still returns true.
			return if(index > -1){
				this.stock[index] = stock
				notifyObservers()
				true
			}else if(addIfNotExist){
				this.stock.add(stock)
				notifyObservers()
				true
			}else {
				true
			}
		}

		@JvmStatic
		fun deleteStock(stock:ProductStock){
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
