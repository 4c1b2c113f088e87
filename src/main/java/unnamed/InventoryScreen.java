package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单场景
 */
public final class InventoryScreen extends Scene {
	private Vector tabList=new Vector();			// 菜单主列表
	private Vector detailItems=new Vector();			// 人物属性浏览
	private Vector equippedItems=new Vector();			// 特定角色已穿戴的装备列表
	private Vector categoryItems=new Vector();			// 特定类型的物品列表
	private Vector skillItems=new Vector();			// 特定人物的魔法技能列表
	private Vector recordList=new Vector();			// 记录选择列表项目
	private Vector equipChoices=new Vector();			// 可替换的装备列表
	private Vector characterPicks=new Vector();		// 可供选择的角色列表
	private int detailIndex;					// 查看特定角色的情况
	private int selectedIndex;					// 查看装备的人物
	private int categoryIndex;							// 物品类型当前选中
	private int casterIndex;						// 查看魔法技能的人物
	private NestedMenu menu;				// 菜单控制器
	private short[][] categoryIds;					// 三组类型代码
	private String[] categoryNames;					// 类型名称
	private short[][] typeIds;					// 五种装备类型
	private Item emptyItem;				// 表示"无"道具
	private Item unequipItem;			// 表示可卸载的道具项
	private String[] slotLabels;					// 每种装备类型的名称
	private int frameCounter;						// 动画帧数计数器
	
	public InventoryScreen(GameCore game){
		super(game);
		// Each list's position in this array is its kind: 0 main, 1 equipped, 2 items, 3 magic, 4
		// records, 5 replacements, 6 targets, 7 browse. update, paint and isLevelVisible switch on
		// these numbers, so the list order and the config rows must stay aligned.
		menu=new NestedMenu(new Vector[]{tabList,equippedItems,categoryItems,skillItems,recordList,equipChoices,characterPicks,detailItems},new short[][]{
			{80,5,0,1,1,-1,-1},		// 菜单主列表
			{120,5,0,1,0,-1,-1},	// 已穿戴装备
			{120,2,2,1,0,-1,-1},	// 物品列表
			{120,2,2,1,0,-1,-1},	// 魔法技能列表
			{56,3,0,1,1,-1,-1},		// 存档记录
			{120,4,2,0,0,-1,-1},	// 可替换装备
			{44,4,0,0,1,-1,-1},		// 可选人物
			{0,1,0,0,0,-1,-1}		// 人物属性浏览
		});
		categoryIds=new short[][]{
			{0,1,2,3},				// 使用类
			{10,11,12,13,14},		// 装备类
			{30}			// 特殊类
		};
		categoryNames=new String[]{"使用类","装备类","特殊类"};
		typeIds=new short[][]{
			{10},{11},{12},{13},{14}};
		// This one shared instance fills every empty slot, so refreshEquipped changing its
		// submenu affects all of those rows.
		emptyItem=new Item(0,(byte)0,"无","",(short)0,null,null);
		unequipItem=new Item(0,(byte)0,"卸下当前装备","",(short)0,null,null);
		slotLabels=new String[]{"武器","头部","身体","手部","饰品"};
		// 初始化菜单主列表
		Painter.addEntries(tabList,new String[]{"人物属性","武器装备","物品道具","魔法技能","保存进度","读取进度","退出游戏"},null,new int[]{7,1,2,3,4,4,-1});
		// 填充读取/保存列表
		Painter.addEntries(recordList,new String[]{"记录一","记录二","记录三"},null,null);
		// The browse list holds only emptyItem, so kind 7 has a single row and paintLevel draws
		// its content.
		detailItems.addElement(emptyItem);
		menu.border=2;
		active=false;
	}
	
	/**
	 * Only activation resets anything: the cursor returns to the main list and the arrow animation
	 * restarts.
	 */
	public final void setActive(boolean active){
		if(active){
			menu.reset();
			frameCounter=0;
		}
	}
	
	// 刷新装备槽列表
	private void refreshEquipped(final Character character){
		// There is one row per equip slot, in slot order. A row index therefore doubles as the
		// index into equipIds (case 5) and into slotLabels (paintItem), so more than five slots
		// would overrun slotLabels.
		equippedItems.removeAllElements();
		// 依次将相应已装备道具放入列表
		for(int i=0;i<character.equipIds.length;i++){
			Item equipped=emptyItem;
			// An id of 0 or below means the slot is empty.
			if(character.equipIds[i]>0) {
				equipped=AssetLoader.getItem(character.equipIds[i]);
			}
			equipped.submenu=5;
			equippedItems.addElement(equipped);
		}
	}
	
	// 刷新特定类型物品列表
	private void refreshCategory(final int category){
		AssetLoader.trimItems(categoryIds[category],categoryItems,6);
		Item item;
		for(int j=0;j<categoryItems.size();j++){
			item=(Item)categoryItems.elementAt(j);
			// Items with every unit used are dropped. j-- re-checks the element that shifts into
			// the removed position.
			if(item.count==item.used) this.categoryItems.removeElementAt(j--);
			else if(item.type>4) item.submenu=-1;
		}
	}
	
	 // 填充某人魔法足够施放的技能列表
	private void refreshSkills(final Character character){
		AssetLoader.collectSkills(character.actions,this.skillItems,6);
		Item item;
		for(int i=0;i<skillItems.size();i++){
			item=(Item)this.skillItems.elementAt(i);
			// stats[2] is what casting takes from stat 5 in update, so spells costing more than
			// the character's current value are dropped. An equal cost stays.
			if(item.stats[2]>character.getStat(5,0)) skillItems.removeElementAt(i--);
			else if(item.type>23) item.submenu=-1;
		}
	}
	
	// 填充某装备槽可替换的装备列表
	private void refreshEquipChoices(final Character character,final int slot){
		// typeIds[slot] holds the single type for the slot, 10 to 14 in slotLabels order.
		AssetLoader.trimItems(this.typeIds[slot],equipChoices,-1);
		Item item;
		short raceLimit;
		for(int j=0;j<equipChoices.size();j++){
			item=(Item)equipChoices.elementAt(j);
			raceLimit=item.stats[1];
			// Keep only items limited to no race (0) or to the character's race that
			// still have units left.
			if((raceLimit!=0&&raceLimit!=character.race)||item.count==item.used) equipChoices.removeElementAt(j--);
		}
		// Row 0 is always the unequip entry. Case 5 reads row 0 as unequip.
		equipChoices.insertElementAt(unequipItem,0);
	}
	
	// 按条件筛选可选人物
	private void filterCharacters(int flag){
		// Flag 0 takes everyone, 1 the characters that are not dead, 2 the dead ones. Every pick
		// gets submenu -1.
		this.characterPicks.removeAllElements();
		for(int i=0;i<this.game.party.size();i++){
			final Character character=(Character)this.game.party.elementAt(i);
			if(flag==0||(flag==1&&!character.dead)||(flag==2&&character.dead)){
				character.submenu=-1;
				characterPicks.addElement(character);
			}
		}
	}
	
	public final void update(){
		// No input is handled while a message box is open.
		if(!this.game.dialog.isClosed()) return;
		final int action=menu.handleInput();
		final int kindIndex=menu.getLevelColumn(menu.depth);
		final int row=menu.getLevelRow(menu.depth);
		int parent;
		final Object selected=menu.getLevelItem(menu.depth);
		Item item;
		boolean changed;
		switch(kindIndex){
		case 0: 
			// 菜单
			if(action==2)switch(row){
			// row is the chosen main row: 1 equipment, 2 items, 3 magic, 6 exit. Each list is
			// rebuilt just before it opens.
			case 1:
				// 进入"武器装备"时刷新当前人物的装备列表
				refreshEquipped((Character)this.game.party.elementAt(selectedIndex));
				break;
			case 2:
				refreshCategory(categoryIndex);
				break;
			case 3:
				refreshSkills((Character)this.game.party.elementAt(casterIndex));
				break;
			case 6:
				this.game.quit();
			}
			if(action==3) {
				this.game.switchScene(4,0);
				return;
			}
			break;
		case 1:
			// 切换查看装备的人物
			changed=false;
			// Keys 3 and 1 step backward and forward, wrapping at both ends.
			if(Input.isPressed(3)){
				selectedIndex--;
				if(selectedIndex<0) selectedIndex=this.game.party.size()-1;
				changed=true;
			}
			if(Input.isPressed(1)){
				selectedIndex++;
				if(selectedIndex>=this.game.party.size()) selectedIndex=0;
				changed=true;
			}
			if(changed){
				// The press is consumed and the row goes back to 0, because the rebuilt list may
				// be shorter.
				Input.clear();
				this.menu.setSavedRow(kindIndex,0);
				refreshEquipped((Character)this.game.party.elementAt(selectedIndex));
			}
			// 显示该装备槽可替换的装备列表
			if(action==2) {
				refreshEquipChoices((Character)this.game.party.elementAt(selectedIndex),row);
				return;
			}
			break;
		case 2:
			// 切换物品类型
			changed=false;
			if(Input.isPressed(3)){
				categoryIndex--;
				if(categoryIndex<0) categoryIndex=categoryIds.length-1;
				changed=true;
			}
			if(Input.isPressed(1)){
				categoryIndex++;
				if(categoryIndex>=categoryIds.length) categoryIndex=0;
				changed=true;
			}
			if(changed){
				Input.clear();
				this.menu.setSavedRow(kindIndex,0);
				this.refreshCategory(categoryIndex);
			}
			// 显示当前物品可以作用的角色
			if(action==2) {
				item=(Item)selected;
				// type bit 0 marks an item that acts on every listed character at once. Bit 1
				// picks the dead characters, otherwise the others.
				menu.setExpanded(this.menu.depth+1,item.type%2>0);
				if(item.type%4>1) filterCharacters(2);
				else filterCharacters(1);
				return;
			}
			break;
		case 3:
			// 切换查看魔法技能的人物
			changed=false;
			if(Input.isPressed(3)){
				casterIndex--;
				if(casterIndex<0) casterIndex=this.game.party.size()-1;
				changed=true;
			}
			if(Input.isPressed(1)){
				casterIndex++;
				if(casterIndex>=this.game.party.size()) casterIndex=0;
				changed=true;
			}
			if(changed){
				Input.clear();
				this.menu.setSavedRow(kindIndex,0);
				this.refreshSkills((Character)this.game.party.elementAt(casterIndex));
			}
			// 显示当前技能可以作用的角色
			if(action==2) {
				item=(Item)selected;
				menu.setExpanded(this.menu.depth+1,item.type%2>0);
				if(item.type%4>1) filterCharacters(2);
				else filterCharacters(1);
				return;
			}
			break;
		case 4:
			// 读取/保存
			if(action==2){
				// The main row one level up tells save (row 4) from load (row 5).
				parent=menu.getLevelRow(this.menu.depth-1);
				if(parent==4){
					// 保存
					if(game.save(row+1)){
						game.showMessage(-1,"存档完成",null,true);
						game.runCommand(new String[]{"stage","4","0"},true);
						return;
					}
					game.showMessage(-1,"此处不行",null,true);
					return;
				}
				// 读取
				if(!game.load(row+1)){
					game.showMessage(-1,"无效存档",null,true);
					return;
				}
			}
			break;
		case 5:
			// 当前人物的某件装备
			Character character=(Character)this.game.party.elementAt(selectedIndex);
			if(action==2){
				item=(Item)selected;
				// row 0 is the unequip row. In that case the item now in the slot chosen one level
				// up is passed with false; otherwise the chosen item is equipped.
				character.equip((row>0)?item:AssetLoader.getItem(character.equipIds[menu.getLevelRow(this.menu.depth-1)]),row>0);
				this.refreshEquipped(character);
				menu.pendingBack=1;
			}
			if(action==3) this.refreshEquipped(character);
			break;
		case 6:
			// 选择作用对象
			if(action==2){
				// The list one level up decides the effect: kind 2 is an item, anything else a
				// spell.
				parent=menu.getLevelColumn(menu.depth-1);
				item=(Item)menu.getLevelItem(menu.depth-1);
				if(parent==2){
					// 使用物品
					if(item.type%2>0) for(int j=0;j<characterPicks.size();j++) ((Character)characterPicks.elementAt(j)).useItem(item);
					else ((Character)selected).useItem(item);
					// One unit is spent per use, even when the item reaches every pick.
					AssetLoader.changeStock(item.id,-1);
					this.refreshCategory(categoryIndex);
				}else{
					// 施放魔法技能
					if(item.type%2>0) for(int j=0;j<characterPicks.size();j++) ((Character)characterPicks.elementAt(j)).castSkill(item);
					else ((Character)selected).castSkill(item);
					Character caster=(Character)this.game.party.elementAt(casterIndex);
					// The cost comes off the character shown in the magic list, once per cast, not
					// off the targets.
					caster.setStat(5,0,-item.stats[2],false);
					this.refreshSkills(caster);
				}
				menu.pendingBack=1;
			}
			break;
		case 7:
			// "浏览"列表项
			if(Input.isPressed(3)){
				detailIndex--;
				if(detailIndex<0) detailIndex=this.game.party.size()-1;
			}
			if(Input.isPressed(1)){
				detailIndex++;
				if(detailIndex>=this.game.party.size()) {
					detailIndex=0;
				}
			}
		}
	}
	
	public final void render(final Graphics g){
		g.setColor(0);
		g.fillRect(0,0,128,128);
		this.menu.paint(this,g);
		// 主要选项提醒
		final int kindIndex=menu.getLevelColumn(menu.depth);
		if(kindIndex==1||kindIndex==2||kindIndex==3||kindIndex==7){
			final Sprite sprite=AssetLoader.getSprite("harrow");
			final int y=(128-sprite.getFrameHeight())/2;
			// offset runs from 0 to 4, so the arrows move outward by up to 4 pixels. At 3 the left
			// arrow is at x=1 and the right one at 128-width-1.
			final int offset=++frameCounter%5;
			sprite.drawFrame(g,0,4-offset,y);
			sprite.drawFrame(g,1,128-sprite.getFrameWidth()-4+offset,y);
			// drawFrame leaves the clip on its frame, so the full screen clip is restored.
			g.setClip(0,0,128,128);
		}
		// 金币
		if(menu.depth==0){
			// Gold shows only while the cursor is on the main list.
			AssetLoader.getSprite("gold").drawAt(g,72,112);
			g.setColor(16777215);
			Painter.drawNumber(g,86,112,this.game.gold,0,false);
		}
	}
	
	public final boolean paintLevel(final Graphics g,final int level){
		final int kindIndex=menu.getLevelColumn(level);
		// 人物基本面板
		if(kindIndex==7){
			// Only this browse page returns true. Kinds 1 to 3 draw a header and return false.
			Painter.drawPanel(g,4,4,120,18,2);
			Painter.drawPanel(g,4,32,120,92,2);
			final Character character=(Character)this.game.party.elementAt(detailIndex);
			g.setColor(16776960);
			g.drawString("人物",5,4,0);
			g.setColor(16777215);
			g.drawString(character.name,38,4,0);
			g.setColor(16776960);
			g.drawString(RaceTable.names[character.race],93,4,0);
			g.setColor(16776960);
			g.drawString("等级",5,32,0);
			g.setColor(16777215);
			Painter.drawNumber(g,61,32,character.getStat(0,0),2,false);
			g.setColor(16776960);
			g.drawString("敏捷",67,32,0);
			g.setColor(16777215);
			Painter.drawNumber(g,123,32,character.getStat(8,3),2,false);
			g.setColor(16776960);
			g.drawString("攻击",5,50,0);
			g.setColor(16777215);
			Painter.drawNumber(g,61,50,character.getStat(6,3),2,false);
			g.setColor(16776960);
			g.drawString("防御",67,50,0);
			g.setColor(16777215);
			Painter.drawNumber(g,123,50,character.getStat(7,3),2,false);
			g.setColor(16776960);
			g.drawString("生命",5,68,0);
			g.setColor(16777215);
			// Life and magic are drawn as current over maximum.
			Painter.drawNumber(g,61,68,character.getStat(3,0),2,false);
			g.drawString("/",64,68,0);
			Painter.drawNumber(g,94,68,character.getStat(2,3),2,false);
			g.setColor(16776960);
			g.drawString("魔法",5,86,0);
			g.setColor(16777215);
			Painter.drawNumber(g,61,86,character.getStat(5,0),2,false);
			g.drawString("/",64,86,0);
			Painter.drawNumber(g,94,86,character.getStat(4,3),2,false);
			g.setColor(16776960);
			g.drawString("经验",5,104,0);
			g.setColor(16777215);
			Painter.drawNumber(g,70,104,character.getStat(1,4),2,false);
			g.drawString("/",73,104,0);
			Painter.drawNumber(g,112,104,character.getStat(1,0),2,false);
			return true;
		}
		// 人物信息面板
		if(kindIndex==1){
			final int width=menu.width;
			final int x=menu.x;
			// This centres the 18-pixel header above the list. With menu.height 40: (110-40-18)/2+4
			// = 30. menu.y then starts the list 30 pixels below the header text.
			final int y=(110-menu.height-18)/2+4;
			Painter.drawPanel(g,x,y,width,18,2);
			final Character character=(Character)this.game.party.elementAt(selectedIndex);
			final int baseX=x+1;
			final int nameX=baseX+33;
			final int textY=y;
			g.setColor(16776960);
			g.drawString("人物",baseX,textY,0);
			g.setColor(16777215);
			g.drawString(character.name,nameX,textY,0);
			g.setColor(16776960);
			g.drawString(RaceTable.names[character.race],93,textY,0);
			menu.y=textY+18+12;
		}
		// 显示类型选择框
		if(kindIndex==2){
			final int width=menu.width;
			final int x=menu.x;
			final int y=(100-menu.height-18)/2+4;
			Painter.drawPanel(g,x,y,width,28,2);
			final int baseX=x+1;
			final int nameX=baseX+32+4;
			final int textY=y+3+2;
			g.setColor(16776960);
			g.drawString("类型",baseX,textY,0);
			g.setColor(16777215);
			g.drawString(categoryNames[categoryIndex],nameX,textY,0);
			menu.y=textY+18+17;
		}
		// 人物信息面板
		if(kindIndex==3){
			final int width=menu.width;
			final int x=menu.x;
			final int y=(100-menu.height-18)/2+4;
			Painter.drawPanel(g,x,y,width,28,2);
			final Character character=(Character)this.game.party.elementAt(casterIndex);
			final int baseX=x+1;
			final int nameX=baseX+33;
			final int textY=y+3+2;
			g.setColor(16776960);
			g.drawString("人物",baseX,textY,0);
			g.setColor(16777215);
			g.drawString(character.name,nameX,textY,0);
			g.setColor(16776960);
			g.drawString(RaceTable.names[character.race],93,textY,0);
			menu.y=textY+18+17;
		}
		return false;
	}
	
	public final boolean paintItem(final Graphics g,final int level,final Object value,final int row,final int x,final int y){
		final int kind=menu.getLevelColumn(level);
		// 装备类型名称
		if(kind==1){
			final Item item=(Item)value;
			g.setColor(16776960);
			g.drawString(slotLabels[row],x,y,0);
			g.setColor(16777215);
			g.drawString(item.name,x+32+6,y,0);
			return true;
		}
		// Item and replacement rows show the units left; spell rows show their cost stats[2].
		if(kind==2||kind==3||kind==5){
			final Item item=(Item)value;
			int total=item.count-item.used;
			// The count is capped to fit two digits: 150 left shows 99.
			if(total>99) total=99;
			final int countX=menu.width-this.menu.scrollBarWidth-2;
			if(kind==2||kind==5) {
				// The unequip row is recognised by its name and shows no count.
				if(!item.name.equals("卸下当前装备")){
					Painter.drawNumber(g,x+countX,y,total,2,false);
					g.drawString("×",x+countX-16-16+4,y,0);
				}
			}else Painter.drawNumber(g,x+countX,y,item.stats[2],2,false);
		}
		return false;
	}
	
	/**
	 * Besides the current level, the item or spell list stays highlighted while a target is chosen
	 * (kind 6), and the main list stays highlighted while the records are open (kind 4).
	 */
	public final boolean isLevelVisible(final int level){
		final int depth=menu.depth;
		final int kindIndex=menu.getLevelColumn(depth);
		final int levelKind=menu.getLevelColumn(level);
		if((levelKind==2||levelKind==3)&&kindIndex==6) return true;
		if(levelKind==0&&kindIndex==4) return true;
		if(level==depth) return true;
		return false;
	}
}
