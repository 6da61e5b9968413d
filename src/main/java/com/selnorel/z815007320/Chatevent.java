/*
 * Replies to player chat that starts with the prefix character pp: the handler strips the prefix
 * and, 200 ms later on a fresh Timer, answers by exact trigger match, then keyword match, then (if
 * Enabled) an HTTP chat service. The handler writes the shared fields p and m, and the task copies
 * them. setup must run before any chat event, because every list and string is null until then.
 */
package com.selnorel.z815007320;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Chatevent implements Listener{
	Player p;
	String m;
	String key;
	String cp;
	String jm;
	String pp;
	LinkedList<String> listlift;//左边
	LinkedList<String> listright;
	LinkedList<String> kw;
	LinkedList<String> km;
	boolean Enabled;
	/**
	 * Compares case-insensitively and returns the first matching index, which also selects the
	 * reply in listright; returns -1 if nothing matches.
	 */
	int triggerIndex(String text){
        for(int i=0;i<listlift.size();i++){
            if(text.equalsIgnoreCase(listlift.get(i))) return i;
        }
        return -1;
    }
	/**
	 * Substring match where the first kw entry wins, so list order sets priority; for example, kw
	 * ["hi","hello"] with text "hello" gives 1.
	 */
	int keywordIndex(String text){
        for(int i=0;i<kw.size();i++){
            if(text.contains(kw.get(i))) return i;
        }
        return -1;
    }
	@EventHandler
	public synchronized void onChat(final AsyncPlayerChatEvent e){
		p=e.getPlayer();
	    m=e.getMessage();
	    // Calling setMessage also removes the prefix from the chat line everyone sees.
	    if(m.substring(0, 1).equals(pp)){
	    	m=m.substring(1, m.length());
	    	e.setMessage(m);
	    	// Each matching message starts a new Timer; its task cancels it, so the thread ends.
	    	Timer timer1 = new Timer();
    		timer1.schedule(new TimerTask() {
    		    // The task keeps this event's player and message, taken under the handler's lock, so
    		    // another chat event cannot change whom this reply answers.
    		    Player p=Chatevent.this.p;
    		    String m=Chatevent.this.m;
    		    public void run() {
    		    	timer1.cancel();
    		    	if(triggerIndex(m)!=-1){//完全匹配
    		    		String[] temp;
    					temp=listright.get(triggerIndex(m)).split(";");
    		    		Bukkit.broadcastMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n").replaceAll("[_]"," ").replaceAll("&", "§").replace("[player]", p.getName()).replace("[address]", (HtmlContent.findaddress(HtmlContent.getHtmlContent("http://www.ip138.com/ips138.asp?ip="+p.getAddress().toString().split(":")[0].replace("/", "")+"&action=2", "gbk")))));
    		    	}else if(keywordIndex(m)!=-1){//关键词
    		    		String[] temp;
    					temp=km.get(keywordIndex(m)).split(";");
    		    		// Uses the same formatting as the exact-match branch, taking its text from
    		    		// km.
    		    		Bukkit.broadcastMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n").replaceAll("[_]"," ").replaceAll("&", "§").replace("[player]", p.getName()).replace("[address]", (HtmlContent.findaddress(HtmlContent.getHtmlContent("http://www.ip138.com/ips138.asp?ip="+p.getAddress().toString().split(":")[0].replace("/", "")+"&action=2", "gbk")))));
    		    	}else if(Enabled==false){
	    			return;
	    		}else{
	    			Util_Colours uc = new Util_Colours();
		 	    	// Strips colour codes before URL-encoding, so the service gets plain text.
		 	    	m=uc.removeTooltipColour(m);//去颜色代码
	    	    	m=uc.removeRawTooltipColour(m);
	    	    	try {
						m=URLEncoder.encode(m, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    	    	m=HtmlContent.getHtmlContent(key+m,"utf-8");
	    	    	if(m!=null&&m.indexOf("请求失败:")==-1){
	    	    
	    		    	// Takes the code between the first ':' and the next ','. In
	    		    	// {"code":100000,"text":"hi"}, splitting on quotes puts "hi" at index 5.
	    		    	if(m.split(":")[1].split(",")[0].equals("100000")){//100000	文本类
	    		    		Bukkit.broadcastMessage(cp+m.split("\"")[5]);
	    		    	}else if(m.split(":")[1].split(",")[0].equals("200000")){//200000	链接文本
	    		    		p.sendMessage(cp+m.split("\"")[5]+"\n"+m.split("\"")[9]);
	    		    	}else if(m.split(":")[1].split(",")[0].equals("302000")){//302000	新闻
	    		    		p.sendMessage(cp+m.replace("{\"code\":302000,\"text\":\"亲，已帮您找到相关新闻\",\"list\":[", "").replace(",", "").replace("{\"article\":\"", "").replace("\"", "").replace("source:网易新闻icon:detailurl:", "\n").replace("}", "\n").replace("]", ""));
	    		    	}
	    		   }else if(m!=null&&m.indexOf("请求失败:")!=-1){
	    			   p.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n"+m);
	    		   }else{
	    			   p.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n");
	    		   }
	    		}
	    		}}, 200);
	    	}
		
	}
	 /**
	  * The trigger and keyword lists pair with their reply lists by position.
	  */
	 public void setup(String key,String cp,String jm,String pp,LinkedList<String> listlift,LinkedList<String> listright,LinkedList<String> kw,LinkedList<String> km,boolean Enabled){
		 this.key=key;
		 this.cp=cp;
		 this.jm=jm;
		 this.pp=pp;
		 this.listlift=listlift;
		 this.listright=listright;
		 this.kw=kw;
		 this.km=km;
		 this.Enabled=Enabled;
	 }
}
