/*
 * Sends each received text chunk to handlers chosen by key. The whole chunk first goes to the
 * optional extra handler. TcpTools.parseCommands then splits it into key/value commands using the
 * divider, and each command whose key is registered runs its handler with the value. Two built-in
 * keys set volatile flags: ML marks hallo as called, and STOP makes shouldStop return true.
 */
package pl.solrelia.commonTools.tcpClients;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

import pl.solrelia.commonValues.utils.StringPair;

public class HandlerManagerDataConsumer implements DataConsumer {
	
	final Map<String, Consumer<String>> handlerMap = new HashMap<>();
	private volatile boolean halloCalled = false;
    private volatile boolean stoppedCalled = false;
    private volatile java.util.function.Consumer<java.lang.String> extraHandler = null;
    private final String divider;

    public boolean isHalloCalled() {
		return halloCalled;
	}

    


	public HandlerManagerDataConsumer(final String divider) {
		this.divider = divider;
		handlerMap.put("ML", (String s) -> halloCalled = true);
        handlerMap.put("STOP", (String s) -> stoppedCalled = true);
	}
	
	
	
	

    public void setExtraHandler(java.util.function.Consumer<java.lang.String> extraHandler) {
		this.extraHandler = extraHandler;
	}




	

	@Override
    public void consumeData(final String data) {
		if(extraHandler!=null)
			extraHandler.accept(data);
		
		
	    // The commands are iterated from a HashSet, so handlers run in that set's order, not in
	    // arrival order.
	    final HashSet<StringPair> cmds = new HashSet<>(TcpTools.parseCommands(data, divider));
	    
	    for (final StringPair cmd : cmds) {
	    	if(handlerMap.containsKey(cmd.getKey()))
	    		handlerMap.get(cmd.getKey()).accept(cmd.getValue());
		}
	    
	    
    }

    @Override
    public boolean shouldStop() {
        return stoppedCalled;
    }
    
    /**
     * Replaces any handler already stored for the key, including the built-in ML and STOP
     * handlers.
     */
    public void addHandler(String key, Consumer<String> handler) {
    	handlerMap.put(key, handler);
    }
    
    @Override
	public void consumeData(char[] data) {

	}
}
