/*
 * Keeps timestamped numbers in a bounded window and reports min, max and mean over them. Values
 * live in a concurrent map keyed by timestamp, while a queue holds the timestamps in insertion
 * order so the earliest entry can be evicted. A running sum and count back the mean. SizeType
 * decides whether size bounds the window as a time span in milliseconds or as an element count.
 */
package pl.solrelia.commonTools.utils;

import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class MinMaxHeap<T extends Number & Comparable<T>> {
    public int getSize() {
        return size;
    }

    private double sum = 0.0;
    private int count = 0;
    private final int size;
    private final SizeType sizeType;
    private final Map<Long,T> map;
    private final Queue<Long> indexQueue;
    /**
     * The default consumer does nothing; it is called only on count-based eviction.
     */
    private Consumer<T> removeConsumer  = (Consumer<T> ) (T elem) -> {};
    protected void setRemoveConsumer(Consumer<T> removeConsumer) {
        this.removeConsumer = removeConsumer;
    }
    public MinMaxHeap(int  size , SizeType sizeType) {
        this.size=size;
        this.sizeType=sizeType;
        map = new ConcurrentHashMap<>();
        indexQueue = new ConcurrentLinkedQueue<>();
    }

    public void add(long timeStamp ,T number){
        // A repeated timestamp replaces its value: the queue holds each key once.
        T replaced = map.put(timeStamp, number);
        // On a replacement the old value's share is taken off the sum and count before the new
        // value is added, so count stays unchanged.
        if (replaced == null) indexQueue.add(timeStamp); else { sum -= replaced.doubleValue(); count--; }
        sum += number.doubleValue();
        count++;
        switch (sizeType){
            case MILISICONDS -> {
                // Evicts from the queue head while the new timestamp is at least size ms past it:
                // with size 1000, head 0 and a new stamp 1000, the head goes. Only the head is
                // checked, so this relies on timestamps arriving in increasing order.
                Long minTimestamp = indexQueue.peek();
                if(minTimestamp != null) {
                    while (timeStamp - minTimestamp >= size) {
                        minTimestamp = remove(minTimestamp);
                    }
                }
            }
            case QTY -> {
                // At most one element is evicted per add, since each add grows the map by at most
                // one key.
                if(size < map.size()){
                    Long toRemove = indexQueue.poll();
                    T numberToRemove = map.get(toRemove);
                    System.out.println("Removing key: " + toRemove + ", Removed: " + numberToRemove);
                    map.remove(toRemove);
                    removeConsumer.accept(numberToRemove);
                    sum -= numberToRemove.doubleValue();
                    count--;
                }
            }
        }
    }

    /**
     * Returns the next head so the caller's loop can keep comparing; a key that is not queued
     * comes back unchanged.
     */
    private Long remove(Long toRemove) {
        if(indexQueue.remove(toRemove)) {
            T numberToRemove = map.get(toRemove);
            map.remove(toRemove);
            // Peeks the new head only after the old one is gone, so the loop advances.
            toRemove = indexQueue.peek();
            sum -= numberToRemove.doubleValue();
            count--;
        }
        return toRemove;
    }

    private Long removeThreadSafe(Long toRemove) {

            return null;

    }


    public T getMin(){
        // Collections.min throws NoSuchElementException when the map is empty; getMax behaves the
        // same way.
        return Collections.min(map.values());
    }
    public T getMax(){
        return Collections.max(map.values());
    }

    public int getCount() {
        return map.size();
    }


    void showMap(){
        for(long key : map.keySet()){
            System.out.println("Key: " + key + ", Value: " + map.get(key));
        }
    }

    public double getAvg() {
        // Returns 0 whenever the sum is zero, which also covers the empty case; a sum of 12 over a
        // count of 4 gives 3.
        return sum != 0? sum /count : 0.0;

    }

}
