/*
 * A Bukkit chat-bot plug-in answers the /tc command from canned replies in config.yml or, failing
 * those, from a remote chat API over HTTP, and can broadcast a join greeting. onEnable and the
 * admin reload both ensure config.yml exists, reload it and call read(), which fills the shared
 * fields and parallel reply lists that onCommand, the join handler and Chatevent use. A reply is
 * chosen in order: exact trigger match, then keyword substring, then the remote service. read()
 * must run before any command or event, since every reply begins with cp and the remote URL with
 * key.
 */
package com.selnorel.z815007320;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	/**
	 * key is the remote request URL up to "&info=", cp the prefix on every bot message, jm the
	 * join message and pp the prefix handed to Chatevent; mess and mess2 hold the last query and
	 * the last raw response.
	 */
	String key,cp,mess,mess2,jm,pp;
	String[] news;
	/**
	 * listlift holds exact trigger phrases and listright their replies at the same index, so one
	 * index found in listlift selects the matching entry in listright.
	 */
	LinkedList<String> listlift = new LinkedList<String>();
	LinkedList<String> listright = new LinkedList<String>();
	/**
	 * kw holds keywords and km their replies, again paired by index.
	 */
	LinkedList<String> kw = new LinkedList<String>();
	LinkedList<String> km = new LinkedList<String>();
	String[] strarray;
	String urlString = null;
	boolean Enabled;
	
	public void onDisable()
    {
    	// Removes this plug-in's listeners, including the optional Chatevent registered in read().
    	HandlerList.unregisterAll((Plugin) this);
    }
	
    public void onEnable() {
    	if(!getDataFolder().exists())
		{
    		getDataFolder().mkdir();
		}
		// saveDefaultConfig runs only when config.yml is missing, so an edited file is never
		// overwritten.
		if(!new File(getDataFolder() + File.separator + "config.yml").exists())
		{
			saveDefaultConfig();
		}
		try {
			reloadConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		read();
		getLogger().info("聊天机器人成功载入!  作者:Sample_Author");
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
    	if (label.equalsIgnoreCase("tc"))
    	{
    		if(sender instanceof Player)
    		{
    			// With one argument the whole message is one word; players type underscores for
    			// spaces, which are turned back into spaces before replying.
    			if(args.length==1)
        		{
    				Player p=(Player) sender;
    				if(triggerIndex(args[0])!=-1)
    				{
    					// pick one of the ";"-separated replies at random
    					String[] temp=listright.get(triggerIndex(args[0])).split(";");
    					p.sendMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n")
    							.replaceAll("[_]", " ").replaceAll("&", "§").replace("[player]", p.getName())
    							.replace("[address]", HtmlContent.findaddress(HtmlContent.getHtmlContent
    									("http://www.ip138.com/ips138.asp?ip="+p.getAddress().toString().split(":")[0].replace("/", "")+"&action=2", "gbk"))));
            			return true;
    				}
    				else if(keywordIndex(args[0])!=-1)
    				{
    					String[] temp=km.get(keywordIndex(args[0])).split(";");
    					p.sendMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n")
    							.replaceAll("[_]", " ").replaceAll("&", "§").replace("[player]", p.getName())
    							.replace("[address]", HtmlContent.findaddress(HtmlContent.getHtmlContent
    									("http://www.ip138.com/ips138.asp?ip="+p.getAddress().toString().split(":")[0].replace("/", "")+"&action=2", "gbk"))));
            			return true;
    				}
            		else
            		{
            			if(Enabled)
            			{
            				// Underscores become spaces only on the remote path, so the p.chat
            				// fallback below sends the text unchanged.
            				args[0]=args[0].replaceAll("\\_", " ");
                    		Util_Colours uc=new Util_Colours();
        	        		// The text passes through both Util_Colours removal methods before URL
        	        		// encoding.
        	        		mess=uc.removeRawTooltipColour(uc.removeTooltipColour(args[0]));
        	        		try
        	        		{
        	        			urlString = URLEncoder.encode(mess, "utf-8");
        	        		}
        	        		catch (UnsupportedEncodingException e) {
        	        			e.printStackTrace();
        	        		}
        						// key already ends in "&info=", so the encoded message becomes
        						// that query parameter.
        						mess2=HtmlContent.getHtmlContent(key+urlString,"utf-8");
        						// A null response, or one containing the "请求失败:" marker, ends the
        						// command with an error line, with the marker text added when
        						// present.
        						if(mess2==null||mess2.indexOf("请求失败:")!=-1)
        						{
        							if(mess2!=null&&mess2.indexOf("请求失败:")!=-1)
        							{
        								p.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n"+mess2);
        							}
        							else
        							{
        								p.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n");
        							}
        							return true;
        						}
        	        		// the response code decides how the reply text is extracted
        	        		if(mess2.split(":")[1].split(",")[0].equals("100000"))
        					{
        						// For a response like {"code":100000,"text":"Hi"}, split(":")[1]
        						// is "100000,\"text\"" and the part before its comma is "100000".
        						// Splitting on quotes gives "{", "code", ":100000,", "text", ":",
        						// "Hi", so index 5 is the reply text.
        						p.sendMessage(cp+mess2.split("\"")[5]);
        					}
        	        		else if(mess2.split(":")[1].split(",")[0].equals("200000"))
        					{
        	        			// Here index 9 is the quoted value of the field that follows text,
        	        			// sent on its own line.
        	        			p.sendMessage(cp+mess2.split("\"")[5]+"\n"+mess2.split("\"")[9]);
        					}
        	        		else if(mess2.split(":")[1].split(",")[0].equals("302000"))
        	        		{
        	        			// News responses keep their list: the fixed header and JSON
        	        			// punctuation are stripped so each article's title and link fall
        	        			// on separate lines.
        	        			p.sendMessage(cp+mess2.replace("{\"code\":302000,\"text\":\"亲，已帮您找到相关新闻\",\"list\":[", "").replace(",", "").
        	        					replace("{\"article\":\"", "").replace("\"", "").replace("source:网易新闻icon:detailurl:", "\n").
        	        					replace("}", "\n").replace("]", ""));
        	        		}
            			}
            			else
                		p.chat(args[0]);
            			return true;
            		}
        		}
    			else if(args.length==2)
        		{
    				// A player's two-argument command other than "admin reload" matches nothing
    				// and ends at the final return true silently.
    				if(args[0].equalsIgnoreCase("admin")&&args[1].equalsIgnoreCase("reload"))
        			{
    					Player p=(Player) sender;
    					if(!p.hasPermission("Chatterbot.admin"))
            			{
    						p.sendMessage(cp+"§b§l你没有权限来做这件事!!");
            				return true;
            			}
						// read() appends to these lists, so they are emptied first or each reload
						// would duplicate every entry.
						listlift.clear();
						listright.clear();
						kw.clear();
						km.clear();
						if(!getDataFolder().exists())
						{
							getDataFolder().mkdir();
						}
						if(!new File(getDataFolder() + File.separator + "config.yml").exists())
						{
							saveDefaultConfig();
						}
						try {
							reloadConfig();
						} catch (Exception e) {
							e.printStackTrace();
						}
							read();
							p.sendMessage(cp+"§b§l重载成功!!!");
						return true;
        			}
        		}
    			else
    			{
    				Player p=(Player) sender;
    				p.sendMessage(cp+"想让我和你聊天就输入 §c§l/tc <聊天内容> §b§l吧!"
    						+"\n当然你也可以直接输入 §c§l#<聊天内容> §b§l来与我聊天哦!"
    						+"\n如果你与我的聊天内容不想被别人看到,"
    						+"\n那么就输入 §c§l/tcp <聊天内容> §b§l与我聊天吧!"
    						+"\n\n虽说 §c§l/tc <聊天内容> §b§l与我聊天时别人看得到,"
    						+"\n但是你对我的指令只有你一个人看得到哦!"
    						+"\n当你输入 §c§l/tc <聊天内容> §b§l时你的 §c§l聊天内容 §b§l没有发出去,那么这个消息只有你能看见!");
            		return true;
            	}
    		}
    		else
    		{
    			// The console path has no "[address]" substitution, and it queries the remote
    			// service without checking Enabled.
    			if (args.length < 1)
        		{
    				sender.sendMessage(cp+"想让我和你聊天就输入 §c§l/tc <聊天内容> §b§l吧!"
    						+"\n当然你也可以直接输入 §c§l#<聊天内容> §b§l来与我聊天哦!"
    						+"\n如果你与我的聊天内容不想被别人看到,"
    						+"\n那么就输入 §c§l/tcp <聊天内容> §b§l与我聊天吧!"
    						+"\n\n虽说 §c§l/tc <聊天内容> §b§l与我聊天时别人看得到,"
    						+"\n但是你对我的指令只有你一个人看得到哦!"
    						+"\n当你输入 §c§l/tc <聊天内容> §b§l时你的 §c§l聊天内容 §b§l没有发出去,那么这个消息只有你能看见!");
            		return true;
        		}
    			else if(args.length==2)
    			{
    				// The console may reload with no permission check, and any other two arguments
    				// are ignored.
    				if(args[0].equalsIgnoreCase("admin")&&args[1].equalsIgnoreCase("reload"))
        			{
						listlift.clear();
						listright.clear();
						kw.clear();
						km.clear();
						if(!getDataFolder().exists())
						{
							getDataFolder().mkdir();
						}
						if(!new File(getDataFolder() + File.separator + "config.yml").exists())
						{
							saveDefaultConfig();
						}
						try {
							reloadConfig();
						} catch (Exception e) {
							e.printStackTrace();
						}
							read();
							sender.sendMessage(cp+"§b§l重载成功!!!");
        			}
    				return true;
    			}
        		else
        		{
        			// For one or three or more console arguments, only the first is used.
        			if(triggerIndex(args[0])!=-1)
    				{
    					String[] temp=listright.get(triggerIndex(args[0])).split(";");
        				sender.sendMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n")
        						.replaceAll("[_]", " ").replaceAll("&", "§").replace("[player]", sender.getName()));
            			return true;
    				}
        			else if(keywordIndex(args[0])!=-1)
    				{
    					String[] temp=km.get(keywordIndex(args[0])).split(";");
        				sender.sendMessage(cp+temp[(int)(0+Math.random()*(temp.length-1-0+1))].replaceAll("[|]","\n")
        						.replaceAll("[_]", " ").replaceAll("&", "§").replace("[player]", sender.getName()));
            			return true;
    				}
        			else
        			{
        				args[0]=args[0].replaceAll("\\_", " ");
                		Util_Colours uc=new Util_Colours();
    	        		mess=uc.removeRawTooltipColour(uc.removeTooltipColour(args[0]));
    	        		try
    	        		{
    	        			urlString = URLEncoder.encode(mess, "utf-8");
    	        		}
    	        		catch (UnsupportedEncodingException e) {
    	        			e.printStackTrace();
    	        		}
    						mess2=HtmlContent.getHtmlContent(key+urlString,"utf-8");
    						if(mess2==null||mess2.indexOf("请求失败:")!=-1)
    						{
    							if(mess2!=null&&mess2.indexOf("请求失败:")!=-1)
    							{
    								sender.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n"+mess2);
    							}
    							else
    							{
    								sender.sendMessage("§c§l出现了个错误!请与管理员或OP联系!\n");
    							}
    							return true;
    						}
    	        		if(mess2.split(":")[1].split(",")[0].equals("100000"))
    					{
    						sender.sendMessage(cp+mess2.split("\"")[5]);
    					}
    	        		else if(mess2.split(":")[1].split(",")[0].equals("200000"))
    					{
    	        			sender.sendMessage(cp+mess2.split("\"")[5]+"\n"+mess2.split("\"")[9]);
    					}
    	        		else if(mess2.split(":")[1].split(",")[0].equals("302000"))
    	        		{
    	        			sender.sendMessage(cp+mess2.replace("{\"code\":302000,\"text\":\"亲，已帮您找到相关新闻\",\"list\":[", "").replace(",", "").
    	        					replace("{\"article\":\"", "").replace("\"", "").replace("source:网易新闻icon:detailurl:", "\n").
    	        					replace("}", "\n").replace("]", ""));
    	        		}
        			}
        		}
    		}
    	}
    	return true;
	}
    
    /**
     * Registered in read() only when JoinMesseng is true. It broadcasts jm to the whole server
     * with the joining player's name and the looked-up address filled in.
     */
    @EventHandler
    public void JoinMessenger(PlayerJoinEvent e)
    {
    	Bukkit.broadcastMessage(cp+jm.replace("[player]", e.getPlayer().getName())
					.replace("[address]", HtmlContent.findaddress(HtmlContent.getHtmlContent
							("http://www.ip138.com/ips138.asp?ip="+e.getPlayer().getAddress().toString().split(":")[0].replace("/", "")+"&action=2", "gbk"))));
    }
    
    int triggerIndex(String text)
	{
		// Returns the first trigger equal to the text, ignoring case, or -1.
		for(int i=0;i<listlift.size();i++)
		{
			if(text.equalsIgnoreCase(listlift.get(i)))
			{
				return i;
			}
		}
		return -1;
	}
    
    int keywordIndex(String text)
	{
		// Returns the first keyword found anywhere in the text, case-sensitively, so list order
		// decides which keyword wins when several match.
		for(int i=0;i<kw.size();i++)
		{
			if(text.indexOf(kw.get(i))!=-1)
			{
				return i;
			}
		}
		return -1;
	}
    
    public void read()
    {
    	HandlerList.unregisterAll((Plugin) this);
    	// This plug-in's listeners are dropped before anything is registered again, so a reload cannot attach
    	// a second copy of this class or of Chatevent.
    	key="http://www.tuling123.com/openapi/api?key="+getConfig().getString("Key")+"&info=";
		cp=getConfig().getString("ChatPrefix");
		Enabled=getConfig().getBoolean("Enabled");
		// SpecificReply is space-separated "trigger:reply1;reply2" pairs, e.g. "hi:Hello;Hey
		// bye:See_you" gives triggers hi and bye. Only the text between the first and second colon
		// is kept as replies, so replies use "_" for spaces.
		strarray = ((String)(getConfig().get("SpecificReply"))).split(" ");
    	for(int i=0;i<strarray.length;i++)
    	{
    		String temp[]=strarray[i].split(":");
    		listlift.add(temp[0]);
    		listright.add(temp[1]);
    	}
    	strarray = ((String)(getConfig().get("Keyword"))).split(" ");
    	for(int i=0;i<strarray.length;i++)
    	{
    		String temp[]=strarray[i].split(":");
    		kw.add(temp[0]);
    		km.add(temp[1]);
    	}
    	// When JoinMesseng is false the join handler is not registered again after the unregister
    	// above, so turning it off takes effect on reload.
    	if(getConfig().getBoolean("JoinMesseng"))
    	{
    		jm=getConfig().getString("Messeng");
    		getServer().getPluginManager().registerEvents(this,this);
    	}
    	if(getConfig().getBoolean("UsePrefix"))
    	{
    		pp=getConfig().getString("Prefix");
    		Chatevent c=new Chatevent();
    		// Chatevent receives the current settings and the four reply lists, and is registered
    		// only when UsePrefix is true.
    		c.setup(key,cp,jm,pp,listlift,listright,kw,km,Enabled);
    	    getServer().getPluginManager().registerEvents(c,this);
    	}
    }
}
